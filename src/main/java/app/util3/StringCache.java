/*
 * Deduplicates strings built from char-array ranges using a 512-slot direct-mapped table. intern
 * hashes the range and returns the slot's string if its characters match. Otherwise it creates a
 * new string, which replaces whatever occupied the slot.
 */
package app.util3;

public final class StringCache {

	public final String[] table = new String[512];

	public static boolean matches(String s, char[] a, int start,
			int length)
	{
		if (s.length() != length)
		{
			return false;
		}

		int i = 0;
		while (i < length)
		{
			if (a[start + i] != s.charAt(i++))
			{
				return false;
			}
		}

		return true;
	}

	public String intern(char[] a, int start, int length)
	{
		int hashCode = 0;
		for (int i = start; i < (start + length); i++)
		{
			hashCode = (hashCode * 31) + a[i];
		}

		hashCode ^= (hashCode >>> 20) ^ (hashCode >>> 12);
		hashCode ^= (hashCode >>> 7) ^ (hashCode >>> 4);
		// Masking only works because the table length is a power of two.
		hashCode = hashCode & (table.length - 1);

		String canonical = table[hashCode];
		if (canonical != null
				&& matches(canonical, a, start, length))
		{
			return canonical;
		}

		canonical = new String(a, start, length);
		table[hashCode] = canonical;
		return canonical;
	}
}
