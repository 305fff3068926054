/*
 * Converts in both directions between LsfSink events and org.json values. As a sink it rebuilds a
 * JSON tree: object and range create a container, attach it to the innermost open container and
 * push it on a frame stack, scalars attach to the innermost container, and the end calls pop. The
 * static pump walks a JSONObject or JSONArray and emits the matching events, so pumping into an
 * LsfJson rebuilds the tree. json() returns the value most recently attached at top level.
 */
package nodev.s11n.lsf;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import nodev.fault.FaultCause;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//============================================================================
// LsfJson
//============================================================================
public class LsfJson implements LsfSink
{
  private Object  m_json;
  /**
   * Kind of the innermost open container, or NIL_FRAME when none is open; it decides where
   * tossObject attaches a value.
   */
  private int     m_lastFrame;

  private final int NIL_FRAME     = 0;
  private final int OBJECT_FRAME  = 1; 
  private final int ARRAY_FRAME   = 2;
  
  /**
   * Stack of open containers, innermost last.
   */
  private List<Object> m_frames;
  
  public LsfJson()
  {
    m_frames = new ArrayList<Object>(32);
  }
  
  public Object json()
  {
    return m_json;
  }

  /**
   * Inside an array the tag is ignored and the value is appended, so element order follows event
   * order rather than the numeric tags; at top level the value replaces m_json.
   */
  private void tossObject(String tag_, Object json_)
  {
    switch(m_lastFrame)
    {
      case NIL_FRAME    : m_json = json_; break;
      
      case OBJECT_FRAME :
      {
        try
        {
          JSONObject top = (JSONObject)m_frames.get(m_frames.size() - 1);
          top.put(tag_, json_);
        }
        catch (JSONException e)
        {
          throw FaultCause.wrap(null, e);
        }
      }
      break;
      
      case ARRAY_FRAME  :
      {
        JSONArray top = (JSONArray)m_frames.get(m_frames.size() - 1);
        top.put(json_);
      }
      break;
    }
  }
  
  private void popFrame()
  {
    // top is the index being removed; after removal the new innermost container sits at top - 1
    // and its class restores the frame kind. Example: object(null), range("r"), endRange() removes
    // the array at index 1 and finds the root JSONObject at index 0, so OBJECT_FRAME is restored.
    int top = m_frames.size() - 1;
    
    m_frames.remove(top);

    if ( top == 0 )
    {
      m_lastFrame = NIL_FRAME;
    }
    else if ( m_frames.get(top - 1) instanceof JSONObject )
    {
      m_lastFrame = OBJECT_FRAME;
    }
    else
    {
      m_lastFrame = ARRAY_FRAME;
    }
  }
  
  private void pushFrame(Object json_, int type_)
  {
    m_frames.add(json_);
    m_lastFrame = type_;
  }
  
  //
  // LsfSink
  //
  @Override
  public void object(String tag_)
  {
    JSONObject container = new JSONObject();
    
    // The container is attached before it is pushed, so it lands in its parent and not inside
    // itself.
    tossObject(tag_, container);
    pushFrame(container, OBJECT_FRAME);
  }
  
  @Override
  public void endObject()
  {
    popFrame();
  }

  @Override
  public void range(String tag_)
  {
    JSONArray container =  new JSONArray();
    
    tossObject(tag_, container);
    pushFrame(container, ARRAY_FRAME);
  }
  
  @Override
  public void endRange()
  {
    popFrame();
  }
  
  @Override
  public void flag(String tag_, boolean value_)
  {
    tossObject(tag_, value_ ? Boolean.TRUE : Boolean.FALSE);
  }
  
  @Override
  public void string(String tag_, String value_)
  {
    tossObject(tag_, value_);
  }
  
  @Override
  public void integer(String tag_, int value_)
  {
    tossObject(tag_, Integer.valueOf(value_));
  }
  
  @Override
  public void real(String tag_, double value_)
  {
    tossObject(tag_, Double.valueOf(value_));
  }


  //
  // Pumps
  //
  private static void pumpValue(String name_, Object json_, LsfSink drain_) 
    throws JSONException
  {
    // Dispatch by runtime type; any other value, such as a Long or JSONObject.NULL, produces no
    // event.
    if ( json_ instanceof JSONObject )
    {
      pumpDictionary(name_, (JSONObject)json_, drain_);
    }
    else if ( json_ instanceof JSONArray )
    {
      pumpArray(name_, (JSONArray)json_, drain_);
    }
    else if ( json_ instanceof String  )
    {
      drain_.string(name_, (String)json_);
    }
    else if ( json_ instanceof Integer )
    {
      drain_.integer(name_, (Integer)json_);
    }
    else if ( json_ instanceof Double  )
    {
      drain_.real(name_, (Double)json_);
    }
    else if ( json_ instanceof Boolean )
    {
      drain_.flag(name_, (Boolean)json_);
    }
  }
  
  private static void pumpDictionary(String name_, JSONObject dictionary_, LsfSink drain_) 
    throws JSONException
  {
    drain_.object(name_);

    // Keys are emitted in whatever order JSONObject.keys yields them.
    for(Iterator<String> keys = dictionary_.keys(); keys.hasNext(); )
    {
      String  key   = keys.next();
      Object  value = dictionary_.get(key);
      
      pumpValue(key, value, drain_);
    }

    drain_.endObject();
  }

  private static void pumpArray(String name_, JSONArray array_, LsfSink drain_) 
    throws JSONException
  {
    drain_.range(name_);
    
    // Elements are named by their index as a string, the same naming LsfCollectionParser uses for
    // lists.
    for(int index = 0, length = array_.length(); index != length; ++index)
    {
      String  key   = Integer.toString(index);
      Object  value = array_.get(index);
      
      pumpValue(key, value, drain_);
    }

    drain_.endRange();
  }

  public static void pump(Object json_, LsfSink drain_)
  {
    try
    {
      // The root is pumped with a null name, and a JSONException is rethrown as the unchecked
      // throwable FaultCause.wrap returns.
      pumpValue(null, json_, drain_);
    } 
    catch(JSONException e_)
    {
      throw FaultCause.wrap(null, e_);
    }
  }
  
} // LsfJson
