/*
 * Writes LsfSink events as compact XML in UTF-8 through Android's XmlSerializer. Objects and
 * ranges open o and r elements that stay open until the matching end call, while scalars become
 * self-contained s, n or f elements whose text is the value. A non-null name goes into attribute
 * i, so object("a"), integer("x", 5), endObject() yields <o i="a"><n i="x">5</n></o>. Serializer
 * exceptions are rethrown as the unchecked throwable FaultCause.wrap returns.
 */
package nodev.s11n.lsf;

import android.util.Xml;

import java.io.IOException;
import java.io.OutputStream;

import nodev.fault.FaultCause;

import org.xmlpull.v1.XmlSerializer;

//============================================================================
// LsfAndroidAssembler
//============================================================================
public class LsfAndroidAssembler implements LsfSink
{
  private XmlSerializer       m_writer ;
  
  private static final String I_ATTR = "i";

  private static final String O_TAG  = "o";
  private static final String R_TAG  = "r";
  private static final String S_TAG  = "s";
  private static final String N_TAG  = "n";
  private static final String F_TAG  = "f";

  public LsfAndroidAssembler(OutputStream out_)
  {
    try
    {
      m_writer = Xml.newSerializer();
      m_writer.setOutput(out_, "UTF-8" );
    } 
    catch (Exception e_)
    {
      throw FaultCause.wrap(null, e_);
    }
  }
  
  /**
   * Flushes buffered output; an IOException from the flush is not passed on to the caller.
   */
  public void close()
  {
    try
    {
      m_writer.flush();
    }
    catch (IOException e)
    {
    }
  }
  
  private void  writeStartTag(String tag_, String name_) throws Exception
  {
    m_writer.startTag(null, tag_);
    // A null name, as used for the root value, writes the element with no i attribute.
    if ( name_ != null )
    {
      m_writer.attribute(null, I_ATTR, name_);
    }
  }
  
  //
  // LsfSink
  //
  public void object(String name_)
  {
    try
    {
      writeStartTag(O_TAG, name_);
    }
    catch(Exception e_)
    {
      throw FaultCause.wrap(null, e_);
    }
  }
  
  public void endObject()
  {
    try
    {
      m_writer.endTag(null, O_TAG);
    }
    catch(Exception e_)
    {
      throw FaultCause.wrap(null, e_);
    }
  }
  
  public void range(String name_)
  {
    try
    {
      writeStartTag(R_TAG, name_);
    }
    catch(Exception e_)
    {
      throw FaultCause.wrap(null, e_);
    }
  }
  
  public void endRange()
  {
    try
    {
      m_writer.endTag(null, R_TAG);
    }
    catch(Exception e_)
    {
      throw FaultCause.wrap(null, e_);
    }
  }
  
  public void string(String name_, String value_)
  {
    try
    {
      writeStartTag(S_TAG, name_);
      m_writer.text(value_);
      m_writer.endTag(null,S_TAG);
    }
    catch(Exception e_)
    {
      throw FaultCause.wrap(null, e_);
    }
  }
  
  /**
   * Integers and reals share the n element, so only the text tells them apart: five is written as
   * 5 here but as 5.0 by real.
   */
  public void integer(String name_, int value_)
  {
    try
    {
      writeStartTag(N_TAG, name_);
      m_writer.text(Integer.toString(value_));
      m_writer.endTag(null, N_TAG);
    }
    catch(Exception e_)
    {
      throw FaultCause.wrap(null, e_);
    }
  }
  
  public void real(String name_, double value_)
  {
    try
    {
      writeStartTag(N_TAG, name_);
      m_writer.text(Double.toString(value_));
      m_writer.endTag(null,N_TAG);
    }
    catch(Exception e_)
    {
      throw FaultCause.wrap(null, e_);
    }
  }
  
  public void flag(String name_, boolean value_)
  {
    try
    {
      writeStartTag(F_TAG, name_);
      // Booleans are written as 1 or 0 rather than true or false.
      m_writer.text(value_ ? "1" : "0");
      m_writer.endTag(null, F_TAG);
    }
    catch(Exception e_)
    {
      throw FaultCause.wrap(null, e_);
    }
  }
}
