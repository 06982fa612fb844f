package app.util3;

import java.util.Collection;
import java.util.LinkedList;

/**
 * LinkedList with a pool of up to 80 idle instances, linked through next; obtain and recycle both
 * take sPoolLock.
 */
public class RecyclableList<E> extends LinkedList<E> implements Recyclable {

	private static final long	serialVersionUID	= 6483198895359712723L;

	public RecyclableList<?>	next;

	/**
	 * Constructs a new {@code RecyclableList} with the specified initial list
	 * of elements.
	 *
	 * @param collection
	 *            the initial elements for the new list.
	 */
	public RecyclableList(Collection<? extends E> collection)
	{
		super(collection);
	}

	/**
	 * Constructs a new, empty {@code RecyclableList}.
	 *
	 */
	public RecyclableList()
	{
		super();
	}

	/**
	 * The maximum size of the {@code RecyclableList} pool.
	 */
	public static final int	MAX_POOL_SIZE	= 80;

	/**
	 * Head of the pool's linked list.
	 */
	public static RecyclableList<?>	sPool;

	/**
	 * The number of {@code RecyclableList} instances cached in the pool.
	 */
	public static int			sPoolSize		= 0;

	/**
	 * Synchronization lock for the pool.
	 */
	public static Object		sPoolLock		= new Object();

	public static <E> RecyclableList<E> obtain()
	{
		synchronized (sPoolLock)
		{
			if (sPool != null)
			{
				RecyclableList<E> list = (RecyclableList<E>) sPool;
				sPool = list.next;
				list.next = null;
				sPoolSize--;
				list.clear();
				return list;
			}
		}
		return new RecyclableList<E>();
	}

	@Override
	public void recycle()
	{
		synchronized (sPoolLock)
		{
			// Over the limit the list is just dropped, yet its elements are still recycled and it
			// is still cleared.
			if (sPoolSize < MAX_POOL_SIZE)
			{
				sPoolSize++;
				this.next = sPool;
				sPool = this;
			}

			// Recyclable elements are recycled too, so callers must not keep them after recycling
			// the list.
			for (E e : this)
			{
				if (e instanceof Recyclable)
				{
					((Recyclable) e).recycle();
				}
			}

			this.clear();
		}
	}

}
