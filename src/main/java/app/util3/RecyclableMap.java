package app.util3;

import java.util.HashMap;
import java.util.Map;

/**
 * HashMap with a pool of up to 500 idle instances, chained through next.
 */
public class RecyclableMap<K, V> extends HashMap<K, V> implements Recyclable {

	private static final long	serialVersionUID	= 5201260832948788096L;
	public RecyclableMap<?, ?>	next;

	public RecyclableMap()
	{
		super();
	}

	public RecyclableMap(int capacity, float loadFactor)
	{
		super(capacity, loadFactor);
	}

	public RecyclableMap(int capacity)
	{
		super(capacity);
	}

	public RecyclableMap(Map<? extends K, ? extends V> map)
	{
		super(map);
	}

	/**
	 * The maximum size of the {@code RecyclableMap} pool.
	 */
	public static final int	MAX_POOL_SIZE	= 500;

	/**
	 * Head of the pool's linked list.
	 */
	public static RecyclableMap<?, ?>	sPool;

	/**
	 * The number of {@code RecyclableMap} instances cached in the pool.
	 */
	public static int			sPoolSize		= 0;

	/**
	 * Synchronization lock for the pool.
	 */
	public static Object		sPoolLock		= new Object();

	public static <K, V> RecyclableMap<K, V> obtain()
	{
		synchronized (sPoolLock)
		{
			if (sPool != null)
			{
				RecyclableMap<K, V> m = (RecyclableMap<K, V>) sPool;
				sPool = m.next;
				m.next = null;
				sPoolSize--;
				// Cleared again on obtain, although recycle already clears.
				m.clear();
				return m;
			}
		}
		return new RecyclableMap<K, V>();
	}

	@Override
	public void recycle()
	{
		synchronized (sPoolLock)
		{
			// When the pool is full the map is not kept, but its values are still recycled and it
			// is still cleared.
			if (sPoolSize < MAX_POOL_SIZE)
			{
				sPoolSize++;
				this.next = sPool;
				sPool = this;
			}

			// Recyclable values are recycled recursively, so a value must not also be in use
			// elsewhere.
			for (Object o : this.values())
			{
				if (o instanceof Recyclable)
				{
					((Recyclable) o).recycle();
				}
			}

			this.clear();
		}
	}

}
