package app.download;

/**
 * Listener handed to TargetStream.read. No caller in the tree passes one or calls a member of it,
 * so it has no members.
 */
public interface ClientConnectionListener {
}
