/*
 * Prints each LsfSink event to standard output as one line between "> " and " <", which makes the
 * event sequence produced by a parser or pump visible.
 */
package nodev.s11n.lsf;

//============================================================================
// DefaultLsfSink
//============================================================================
public class DefaultLsfSink implements LsfSink
{
  public void object(String tag_)
  {
    // A null tag, as the root gets, is printed as the text null.
    System.out.format("> Object(%s) <\n", tag_);
  }
  
  public void endObject()
  {
    System.out.format("> endObject <\n");
  }
  
  public void range(String tag_)
  {
    System.out.format("> Range(%s) <\n", tag_);
  }
  
  public void endRange()
  {
    System.out.format("> endRange <\n");
  }
  
  public void string(String tag_, String value_)
  {
    System.out.format("> string %s = %s <\n", tag_, value_);
  }
  
  public void integer(String tag_, int value_)
  {
    System.out.format("> integer %s = %d <\n", tag_, value_);
  }
  
  public void real(String tag_, double value_)
  {
    // %g prints six significant digits, so 3.5 appears as 3.50000.
    System.out.format("> real %s = %g <\n", tag_, value_);
  }
  public void flag(String tag_, boolean value_)
  {
    System.out.format("> boolean %s = %b <\n", tag_, value_);
  }
}
