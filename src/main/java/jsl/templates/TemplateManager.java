/*
 * Hands out templates through one shared instance and caches each loaded template as serialized
 * bytes, keyed by the path string it was requested with. The path-based getTemplate overloads
 * normalize their arguments and funnel into the synchronized three-argument one. On a miss it asks
 * the factory to build the template and stores it; on a hit it deserializes a new copy, so callers
 * never share an object with the cache. The cache is bounded by a byte budget and evicts in
 * insertion order, and static counters for requests, hits and elapsed time feed getStatus.
 */
package jsl.templates;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.Hashtable;
import java.util.LinkedList;

public class TemplateManager
{


	private static TemplateManager	tManager;


	protected Hashtable	templateCache			= new Hashtable();
	protected LinkedList	cacheEntries		= new LinkedList();

	/**
	 * These counters are static and reset whenever the singleton is constructed. Requests minus
	 * hits gives the number of misses.
	 */
	public static int			requests;
	private static long			requestMillis	= 0;
	public static int			hits;
	private static long			cacheMillis		= 0;

	/**
	 * cacheSize is the total number of bytes currently cached; the constructor sets maxCacheSize
	 * to 524288 bytes.
	 */
	public static int 			cacheSize;
	static int 					maxCacheSize;

	protected static Object		loadingSemaphore = new Object();

	protected TemplateManager()
	{
		TemplateManager.requests = 0;
		TemplateManager.hits = 0;
		TemplateManager.cacheSize = 0;
		TemplateManager.maxCacheSize = 524288;
	}

	/**
	 * Lazy creation is guarded by loadingSemaphore, so concurrent first calls build only one
	 * instance.
	 */
	public static TemplateManager getInstance()
	{


		synchronized (loadingSemaphore)  {
			if (tManager == null)  {
				tManager = new TemplateManager();
			}
		}
		return tManager;
	}


	public File registerTemplateDir( String templateDir ) throws FileNotFoundException
	{
		File		retValue = new File(templateDir);

		if ( !retValue.exists() )
		{
			throw new FileNotFoundException("directory '" + templateDir + "' does not exist.");
		}
		
		return retValue;
	}

	public Template getTemplate (
		File		templateDir,
		String		template
	) throws TemplateException 
	{
		return this.getTemplate(templateDir, template, new FileTemplateFactory());
	}

	public Template getTemplate(
		File				templateDir,
		String				template,
		TemplateFactory		factory
	) throws TemplateException
	{
		// Leading separators are stripped so the joined path has a single separator, and the
		// resulting absolute path becomes the cache key.
		while (template.startsWith(File.separator)) {
			template = template.substring(1);
		}
		return this.getTemplate(templateDir.getAbsolutePath()+File.separator+template, factory);
	}

	public Template getTemplate (
	    String		template
	) throws TemplateException 
	{
		return this.getTemplate(template, new FileTemplateFactory());
	}

	public Template getTemplate (
	    String		template,
	    TemplateFactory   factory
	) throws TemplateException 
	{
		// A template loaded without an explicit name is named Untitled.
		return this.getTemplate(template, "Untitled", factory);
	}

	public synchronized Template getTemplate (
		String		template,
		String		templateName,
		TemplateFactory   factory
	) throws TemplateException 
	{
		long	tempMillis = System.currentTimeMillis();

		Template retValue  = null;

		TemplateManager.requests++;

		// The key is the template string exactly as passed, so two spellings of one path are
		// cached separately.
		byte[]	b = (byte[])templateCache.get(template);

		if (b==null) {
			try  {
				// The name is passed first and the path second. An IOException here can only come
				// from serializing in cacheTemplate, and load time is counted only on success.
				retValue = factory.createTemplateFromSource(templateName, template);
				this.cacheTemplate(template, retValue);
				TemplateManager.requestMillis += System.currentTimeMillis() - tempMillis;
			}
			catch (IOException e)  {
				throw new TemplateException("TemplateNotFoundException: io exception in template '" + template + "': " + e.toString());
			}
		}
		else {
			TemplateManager.hits++;
			// Each hit deserializes a new object, so changes a caller makes with setVar never
			// reach the cached bytes.
			retValue = convertToTemplate(b);
			TemplateManager.cacheMillis += System.currentTimeMillis() - tempMillis;
		}

		return retValue;
	}

	/**
	 * Example: 10 requests, 4 hits, 600 ms spent on misses and 20 ms on hits give averages of 100
	 * ms and 5 ms, a 40% hit rate and a performance figure of 2000%. Any exception leaves only the
	 * text built so far.
	 */
	public String getStatus() {
		StringBuffer retValue = new StringBuffer();
		try {
			// With no uncached requests or no requests at all, the divisor counts as one.
			long            avgRequestMillis = requestMillis / ((requests==hits) ? 1 : requests-hits);
			long            avgCacheMillis = cacheMillis / ((hits==0) ? 1 : hits);

			retValue.append("total number of requests: "+requests+"\n");
			retValue.append("cache hits: "+hits+" ("+(new Integer(hits*100/((requests==0) ? 1 : requests)).toString())+"%)\n");
			retValue.append("avg. time for non-cached requests: "+avgRequestMillis+"ms\n");
			retValue.append("avg. time for cached requests: "+avgCacheMillis+"ms\n");
			// Cached requests averaging 0 ms count as 1 ms here, as zero hits count as one above.
			retValue.append("performance increase: "+(new Integer((int)((avgRequestMillis*100) / ((avgCacheMillis==0) ? 1 : avgCacheMillis) )).toString())+"%\n");
			retValue.append("current cache size: "+templateCache.size()+" entries ("+cacheSize+" byte)\n");
			retValue.append("maximum cache size: "+maxCacheSize+" byte\n");
		}
		catch (Exception e) {
		}
		return retValue.toString();
	}

	public int getMaxCacheSize() {
		return maxCacheSize;
	}

	/**
	 * The limit cannot drop below the bytes in use: with 300000 bytes cached, asking for 100000
	 * sets 300000. Nothing is evicted here.
	 */
	public int setCacheSize(int newSize) {
		if (newSize >= cacheSize)
			maxCacheSize = newSize;
		else
			maxCacheSize = cacheSize;
		return maxCacheSize;
	}

	private void cacheTemplate(
		String		templatePath,
		Template	template
	) throws IOException
	{
		ByteArrayOutputStream baoStream = new ByteArrayOutputStream();
		ObjectOutputStream ooStream = new ObjectOutputStream(baoStream);
		ooStream.writeObject(template);
		ooStream.flush();
		byte[] b = baoStream.toByteArray();

		// A template larger than the whole budget is still returned to the caller but is not
		// cached.
		if (b.length > maxCacheSize) return;

		// evict oldest entries until the new one fits
		while (cacheSize+b.length > maxCacheSize) {
			// Eviction is first in, first out, and hits do not reorder cacheEntries. Example: with
			// 500000 of 524288 bytes used and a new 100000-byte entry, the oldest entries go until
			// at most 424288 bytes remain.
			String key = (String)cacheEntries.removeFirst();
			cacheSize = cacheSize - ((byte[])templateCache.get(key)).length;
			templateCache.remove(key);
		}
		cacheSize = cacheSize + b.length;

		templateCache.put(templatePath, b);
		cacheEntries.add(templatePath);

		ooStream.close();
		baoStream.close();
	}

	/**
	 * Stream failures are rethrown as TemplateException with the original exception's text, and a
	 * failure while closing the streams is reported the same way.
	 */
	private Template convertToTemplate(byte[] b) throws TemplateException {
		ByteArrayInputStream baiStream = null;
		ObjectInputStream    oiStream  = null;
		Template             retValue  = null;

		try  {
			baiStream = new ByteArrayInputStream(b);
			oiStream = new ObjectInputStream(baiStream);
			retValue = (Template)oiStream.readObject();
		}
		catch (StreamCorruptedException e)  {
			throw new TemplateException("StreamCorruptedException: cannot convert byte[] to Template: "+e.toString());
		}
		catch (IOException e)  {
			throw new TemplateException("IOException: "+e.toString());
		}
		catch (ClassNotFoundException e)  {
			throw new TemplateException("ClassNotFoundException: "+e.toString());
		}
		finally  {
			try  {
				oiStream.close();
				baiStream.close();
			}
			catch (Exception e)  {
				throw new TemplateException("TemplateCacheException: cannot close streams: "+e.toString());
			}
		}

		return retValue;
	}
}
