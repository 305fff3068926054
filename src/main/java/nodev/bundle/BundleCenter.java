/*
 * Resolves bundle-scheme URI strings to image resource ids by picking a resolver from the URI host
 * and handing it the part of the path after /image/.
 */
package nodev.bundle;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

public final class BundleCenter implements BundleResolver {

	private static final String BUNDLE_SCHEMA = "bundle";
	private static final String IMAGE_PATH = "/image/";
	
	private Map<String, BundleResolver> m_resolvers = new HashMap<String, BundleResolver>();
	/**
	 * Never null, because setDefaultResolver replaces null with NULL, so a URI without a host
	 * always reaches some resolver.
	 */
	private BundleResolver m_defaultResolver = BundleResolver.NULL;
	
	public Map<String, BundleResolver> getResolvers() {
		return m_resolvers;
	}
	
	public void setDefaultResolver(BundleResolver resolver) {
		m_defaultResolver = resolver == null ? BundleResolver.NULL : resolver;
	}
	
	/**
	 * Gives null for a null or unparseable string, another scheme, an unregistered host or a path
	 * outside the prefix; otherwise it gives the resolver and the remaining path.
	 */
	private Object[] findResolverAndPath(String uriString, String pathPrefix) {
		if (uriString == null) return null;

		URI uri;
		try {
			uri = new URI(uriString);
		} catch (URISyntaxException e) {
			return null;
		}

		if (uri.getScheme() == null || !uri.getScheme().equals(BUNDLE_SCHEMA)) return null;

		Object[] os = new Object[2];
		String host = uri.getHost();
		if (host == null) {
			os[0] = m_defaultResolver;
		} else {
			os[0] = m_resolvers.get(host);
		}
		if (os[0] == null) return null;

		String path = uri.getPath();
		if (path == null || !path.startsWith(pathPrefix)) return null;

		os[1] = path.substring(pathPrefix.length());

		return os;
	}
	
	@Override
	public int resolveToImageResource(String uriString) {
		Object[] os = findResolverAndPath(uriString, IMAGE_PATH);
		if (os == null) return -1;
		return ((BundleResolver) os[0]).resolveToImageResource((String) os[1]);
	}
}
