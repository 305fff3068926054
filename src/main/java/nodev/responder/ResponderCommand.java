/*
 * Holds one command's id, display name, image resource name and weight. Instances come only from
 * create, which fixes the id; the other attributes start as null or 0 and are set afterwards
 * through the setters, as ResponderCenterNs does for commands it has just created.
 */
package nodev.responder;

// ============================================================================
// ResponderCommand
// ============================================================================
public class ResponderCommand
{
  public static ResponderCommand create(ResponderCenter center_, String id_)
  {
    ResponderCommand back = new ResponderCommand();
    back.m_id = id_;
    return back;
  }

  private String          m_id;
  private String          m_name;
  private String          m_imageResource;
  private int             m_weight; 
  
  private ResponderCommand()
  {
  }
  
  public String id()
  {
    return m_id;
  }
  
  public String name()
  {
    return m_name;
  }

  public void setName(String value_)
  {
    m_name = value_;
  }
  
  public String imageResource()
  {
    return m_imageResource;
  }
  
  public void setImageResource(String value_)
  {
    m_imageResource = value_;
  }
  
  public int weight()
  {
    return m_weight;
  }

  public void setWeight(int value_)
  {
    m_weight = value_;
  }

} // ResponderCommand
