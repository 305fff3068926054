package nodev.branch;

/**
 * Offers a direct call and a call that reports its outcome through End.
 */
public interface RefCode {
	
	public void			beginCall(Object arg, End op) throws Exception;
	
	public Object		call(Object arg) throws Exception;
	
	public interface End {
		public void			endCall(Exception ex, Object result);
	}
}
