package intents;

/**
 * Base of the constant holders in this package; it declares nothing itself.
 */
public class IntentBase {
}
