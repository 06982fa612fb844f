package config;

/**
 * Options of a TransferClient; CloudFileMaster builds it with the defaults and sets nothing on it.
 */
public class TransferOptions {
}
