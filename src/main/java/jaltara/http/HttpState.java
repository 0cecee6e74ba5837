/*
 * Stores cookies for reuse across requests and builds Cookie header strings for a URI. addCookie
 * replaces a cookie with the same domain, path and name, and otherwise appends. Lookups filter by
 * domain suffix, path prefix, expiry and an optional name. Access to the list is synchronized on
 * this instance, and getCookies returns an array snapshot.
 */
package jaltara.http;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import jaltara.tools.Uri;

public class HttpState implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private List<Cookie> cookies = new ArrayList<Cookie>();

    public HttpState() {
    }
    
    public synchronized void clearCookies() {
    	cookies.clear();
    }
    
    public synchronized Cookie[] getCookies() {
    	return cookies.toArray(new Cookie[]{});
    }
        
    public void addCookies(Cookie[] cookies) {
        for (Cookie cookie : cookies) {
            addCookie(cookie);
        }
    }			
    
    /**
     * Domain and path are compared ignoring case but the name exactly, and a replacement keeps the
     * old cookie's position in the list.
     */
    public void addCookie(Cookie cookie) {
    	String domain = cookie.getDomain();
    	String path = cookie.getPath();
    	String name = cookie.getName();
    	synchronized (this) {
	    	int n = cookies.size();
	    	for (int i = 0; i < n; i++) {
	    		Cookie cookie1 = cookies.get(i);
	        	String domain1 = cookie1.getDomain();
	        	String path1 = cookie1.getPath();
	        	String name1 = cookie1.getName();
	        	if (domain1.equalsIgnoreCase(domain) && path1.equalsIgnoreCase(path) && name1.equals(name)) {
	        		cookies.set(i, cookie);
	        		return;
	        	}
	    	}
	    	cookies.add(cookie);
    	}
    }
    
    private String getCookieString(Uri uri) {
    	return getCookieString(uri, null);
    }
    
    private String getCookieString(Uri uri, String cookieName) {
    	String path = uri.getRawPath();
    	if ((path == null) || (path.length() == 0)) {
    		path = "/";
    	}
    	long curTime = System.currentTimeMillis(); 
    	String domain = ("." + uri.getHost()).toLowerCase();
    	StringBuilder sb = new StringBuilder();
    	synchronized (this) {
        	int n = cookies.size();
        	for (int i = 0; i < n; i++) {
        		Cookie cookie = cookies.get(i);
        		String cdomain = cookie.getDomain();
        		if (!cdomain.startsWith(".")) {
        			cdomain = "." + cdomain;
        		}
        		cdomain = cdomain.toLowerCase();
        		// Expired cookies stay in the list but are left out of the result.
        		if (domain.endsWith(cdomain) && path.startsWith(cookie.getPath()) && (cookie.getExpires() > curTime) &&
        				((cookieName == null) || cookieName.equals(cookie.getName()))) {
        			if (sb.length() > 0) {
        				sb.append("; ");
        			}
        			sb.append(cookie.getName());
        			sb.append('=');
        			sb.append(cookie.getValue());
        		}
        	}
    		return sb.toString();
    	}
    }
    
    /**
     * Uses the same filter as getCookieString but returns only the values of matching cookies; a
     * null cookieName returns the values of all matching cookies.
     */
    @Deprecated
    public String[] getCookieValues(Uri uri, String cookieName) {
    	List<String> list = new ArrayList<String>();

    	String path = uri.getRawPath();
    	if (path == null || path.length() == 0) {
    		path = "/";
    	}
    	long curTime = System.currentTimeMillis(); 
    	String domain = ("." + uri.getHost()).toLowerCase();

    	StringBuilder sb = new StringBuilder();
    	
    	synchronized (this) {
	    	int n = cookies.size();
	    	for (int i = 0; i < n; i++) {
	    		Cookie cookie = cookies.get(i);
	    		String cdomain = cookie.getDomain();
	    		if (!cdomain.startsWith(".")) {
	    			cdomain = "." + cdomain;
	    		}
	    		cdomain = cdomain.toLowerCase();
	    		if (domain.endsWith(cdomain) && path.startsWith(cookie.getPath()) && (cookie.getExpires() > curTime) &&
	    				((cookieName == null) || cookieName.equals(cookie.getName()))) {
	    			if (sb.length() > 0) {
	    				sb.append("; ");
	    			}
	    			list.add(cookie.getValue());
	    		}
	    	}
    	}
    	return list.toArray(new String[0]);
    }
    
    /** Get all applicable cookies from in this store as a single string */
    public String getCookieString(String uri) {
    	return getCookieString(Uri.create(uri));
    }
        
    /** Get all applicable cookies from in this store as a array of value strings. */
    public String[] getCookieValues(String uri, String cookieName) {
    	return getCookieValues(Uri.create(uri), cookieName);
    }
    
}
