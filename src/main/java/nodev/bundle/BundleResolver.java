/*
 * Resolves a path to an image resource id; NULL answers -1 for every path.
 */
package nodev.bundle;

public interface BundleResolver {

	public int resolveToImageResource(String path);
	
	public static BundleResolver NULL = new Null();
	
	public static class Null implements BundleResolver {

		@Override
		public int resolveToImageResource(String path) {
			return -1;
		}
	}
}
