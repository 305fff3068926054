/*
 * Keeps a registry of commands keyed by id and routes command handling. ensureCommand creates a
 * command the first time an id is seen and returns that same instance afterwards, while
 * findCommand only looks one up and clean empties the registry. The one-argument handleCommand
 * forwards to whatever operator setOperator installed, and the three-argument form hands a command
 * to a SelectorOperator to choose.
 */
package nodev.responder;

import java.util.HashMap;
import java.util.Map;

import nodev.bundle.BundleResolver;
import nodev.hid.selector.SelectorOperator;

// ============================================================================
// ResponderCenter
// ============================================================================
public final class ResponderCenter implements ResponderOperator
{
  private ResponderOperator               m_operator;  
  private BundleResolver                  m_resource;
  /**
   * Registry owned by this center; it holds at most one command per id, because ensureCommand
   * reuses an existing entry instead of replacing it.
   */
  private Map<String, ResponderCommand>   m_commands = new HashMap<String, ResponderCommand>();
  
  public ResponderCenter()
  {
  }

  public ResponderCenter resource(BundleResolver resource_)
  {
    m_resource = resource_;
    return this;
  }
  
  public BundleResolver getResource()
  {
    return m_resource;
  }

  public void clean()
  {
    m_commands.clear();
  }

  public static class EnsureResult
  {
    public ResponderCommand command;
    public boolean          isCreated;
  }

  /**
   * Get-or-create: on a hit isCreated keeps its default false, so callers can fill in a command's
   * attributes only when they made it.
   */
  public EnsureResult ensureCommand(String id_)
  {
    EnsureResult result = new EnsureResult();

    // First - fast access
    result.command = m_commands.get(id_);
    if ( result.command != null )
    {
      return result;
    }

    // Create
    result.command = ResponderCommand.create(this, id_);
    m_commands.put(id_, result.command);
    result.isCreated = true;
    return result;
  }
  
  public ResponderCommand findCommand(String id_)
  {
    return m_commands.get(id_);
  }
  
  //
  //  Operator API
  //
  public boolean handleCommand(SelectorOperator part_, Object selector_, ResponderCommand command_)
  {
    return part_.choose(selector_, command_); 
  }
  
  public void setOperator(ResponderOperator operator_)
  {
    m_operator = operator_;
  }
  
  @Override
  public boolean handleCommand(Object command_)
  {
    // With no operator set, the command counts as not handled.
    if ( m_operator == null )
    {
      return false;
    }
    return m_operator.handleCommand(command_);
  }

} // ResponderCenter
