/*
 * Single callback through which a command is passed on; it returns whether the command was
 * handled.
 */
package nodev.responder;

// ============================================================================
// ResponderOperator
// ============================================================================
public interface ResponderOperator
{
  boolean handleCommand(Object command_);

} // ResponderOperator
