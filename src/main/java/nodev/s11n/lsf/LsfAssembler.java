/*
 * Writes LsfSink events as compact XML through a StAX XMLStreamWriter, with the same element
 * layout as the Android assembler: o and r for objects and ranges, s, n and f for strings, numbers
 * and flags, and a non-null name in attribute i. Start and end calls must be balanced by the
 * caller, because writeEndElement closes whichever element is innermost. Stream errors are
 * rethrown as the unchecked throwable FaultCause.wrap returns, except during complete, which
 * pushes buffered output to the stream.
 */
package nodev.s11n.lsf;

import java.io.OutputStream;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import nodev.fault.FaultCause;

//============================================================================
// LsfAssembler
//============================================================================
public class LsfAssembler implements LsfSink
{
  /**
   * One factory is shared by all instances; each assembler still gets its own writer.
   */
  private static final XMLOutputFactory m_factory = XMLOutputFactory.newInstance();
  
  private XMLStreamWriter     m_writer ;
  
  private static final String I_ATTR = "i";

  private static final String O_TAG  = "o";
  private static final String R_TAG  = "r";
  private static final String S_TAG  = "s";
  private static final String N_TAG  = "n";
  private static final String F_TAG  = "f";

  public LsfAssembler(OutputStream out_)
  {
    try
    {
      m_writer = m_factory.createXMLStreamWriter(out_);
    } 
    catch (XMLStreamException e_)
    {
      throw FaultCause.wrap(null, e_);
    }
  }
  
  public void close()
  {
    complete();
  }

  /**
   * Flushes the writer; an XMLStreamException from the flush is not passed on.
   */
  public void complete()
  {
    try
    {
      m_writer.flush();
    }
    catch (XMLStreamException e)
    {
    }
  }
  
  private void  writeStartTag(String tag_, String name_) throws XMLStreamException
  {
    m_writer.writeStartElement(tag_);
    if ( name_ != null )
    {
      m_writer.writeAttribute(I_ATTR, name_);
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
    catch(XMLStreamException e_)
    {
      throw FaultCause.wrap(null, e_);
    }
  }
  
  public void endObject()
  {
    try
    {
      // writeEndElement takes no name, so endObject and endRange close the same way and only
      // nesting order decides which element ends.
      m_writer.writeEndElement();
    }
    catch(XMLStreamException e_)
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
    catch(XMLStreamException e_)
    {
      throw FaultCause.wrap(null, e_);
    }
  }
  
  public void endRange()
  {
    try
    {
      m_writer.writeEndElement();
    }
    catch(XMLStreamException e_)
    {
      throw FaultCause.wrap(null, e_);
    }
  }
  
  public void string(String name_, String value_)
  {
    try
    {
      writeStartTag(S_TAG, name_);
      m_writer.writeCharacters(value_);
      m_writer.writeEndElement();
    }
    catch(XMLStreamException e_)
    {
      throw FaultCause.wrap(null, e_);
    }
  }
  
  public void integer(String name_, int value_)
  {
    try
    {
      writeStartTag(N_TAG, name_);
      m_writer.writeCharacters(Integer.toString(value_));
      m_writer.writeEndElement();
    }
    catch(XMLStreamException e_)
    {
      throw FaultCause.wrap(null, e_);
    }
  }
  
  public void real(String name_, double value_)
  {
    try
    {
      writeStartTag(N_TAG, name_);
      m_writer.writeCharacters(Double.toString(value_));
      m_writer.writeEndElement();
    }
    catch(XMLStreamException e_)
    {
      throw FaultCause.wrap(null, e_);
    }
  }
  
  public void flag(String name_, boolean value_)
  {
    try
    {
      writeStartTag(F_TAG, name_);
      // Flags are written as 1 or 0.
      m_writer.writeCharacters(value_ ? "1" : "0");
      m_writer.writeEndElement();
    }
    catch(XMLStreamException e_)
    {
      throw FaultCause.wrap(null, e_);
    }
  }
}
