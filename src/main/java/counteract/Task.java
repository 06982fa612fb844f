/*
 * Runnable that also reports a non-null CounteractType and whether it supersedes a given task.
 */
package counteract;

import androidx.annotation.NonNull;

public interface Task extends Runnable {

	@NonNull
	CounteractType getType();

	boolean supersedes(@NonNull Task task);

}
