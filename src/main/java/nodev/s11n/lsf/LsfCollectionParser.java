/*
 * Walks a tree of plain Java collections and feeds it depth-first to an LsfSink: maps become
 * objects, lists become ranges, and String, Integer, Double and Boolean leaves become scalar
 * events. The root is emitted with a null name.
 */
package nodev.s11n.lsf;

import java.util.List;
import java.util.Map;

//============================================================================
// LsfCollectionParser
//============================================================================
public class LsfCollectionParser
{
  public static void pump(Object object_, LsfSink drain_)
  {
    tossValue(null, object_, drain_);
  }

  private static void tossMap(String name_, Map<?,?> map_, LsfSink drain_)
  {
    drain_.object(name_);
    
    for(Map.Entry<?,?> pair : map_.entrySet())
    {
      // Map keys must be Strings or this cast throws ClassCastException; entries come out in the
      // map's own iteration order.
      tossValue((String)pair.getKey(), pair.getValue(), drain_);
    }
    
    drain_.endObject();
  }
  
  private static void tossList(String name_, List<?> list_, LsfSink drain_)
  {
    int idx = 0;
    drain_.range(name_);
    
    for(Object item : list_)
    {
      // Items are named by position, so the list ["a", "b"] gives string("0", "a") and string("1",
      // "b") inside the range.
      tossValue(Integer.toString(idx), item, drain_);
      ++idx;
    }

    drain_.endRange();
  }
  
  private static void tossValue(String name_, Object object_, LsfSink drain_)
  {
    // Dispatch by runtime type; a value of any other type, including null, produces no event at
    // all.
    if ( object_ instanceof Map )
    {
      tossMap(name_, (Map<?, ?>)object_, drain_);
    }
    else if ( object_ instanceof List )
    {
      tossList(name_, (List<?>)object_, drain_);
    }
    else if ( object_ instanceof String )
    {
      drain_.string(name_, (String)object_);
    }
    else if ( object_ instanceof Integer )
    {
      drain_.integer(name_, (Integer)object_);
    }
    else if ( object_ instanceof Double  )
    {
      drain_.real(name_, (Double)object_);
    }
    else if ( object_ instanceof Boolean )
    {
      drain_.flag(name_, (Boolean)object_);
    }
  }
  
} // LsfCollectionParser
