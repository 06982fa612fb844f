/*
 * Defines the integer error codes that this package's exceptions report through getErrCode. The
 * fields sit on an interface, so they are implicitly public, static and final, and any class
 * implementing ErrorInfo, which extends this interface, can use them without qualification.
 * TransferException.from picks among a handful of them to classify a caught exception, and
 * StatusCodeException derives its code by adding an HTTP status to CODE_503000. Each name ending
 * in _2 repeats the value of another constant, so the two compare equal and cannot be told apart
 * at runtime.
 */
package app.net.error;

public interface ErrorCodes {

    /**
     * TransferException.from maps this case to an HttpErrCodeException carrying this code.
     */
    final int CODE_504501 = 504501; //UnknownHostException
    final int CODE_240007 = 240007;

    final int CODE_500000 = 500000;
    final int CODE_220001 = 220001;
    final int CODE_240008 = 240008;
    final int CODE_500999 = 500999;
    final int CODE_220008 = 220008;
    final int CODE_240009 = 240009;
    final int CODE_501000 = 501000;
    final int CODE_220009 = 220009;
    final int CODE_240010 = 240010;
    final int CODE_501999 = 501999;
    final int CODE_220010 = 220010;
    final int CODE_240011 = 240011;
    /**
     * Worked example: status 404 gives 503000 + 404 = 503404, the value of CODE_503404. A status
     * outside 100..599 is first turned into 0, which gives exactly 503000.
     */
    final int CODE_503000 = 503000; // base of StatusCodeException codes
    final int CODE_220011 = 220011;
    final int CODE_240012 = 240012;
    final int CODE_503999 = 503999;
    final int CODE_220012 = 220012;
    final int CODE_240013 = 240013;
    /**
     * TransferException.from uses this for a SocketException that is not a ConnectException.
     * ConnectException is tested first and gets CODE_504111 instead.
     */
    final int CODE_504000 = 504000; // SocketException
    final int CODE_220013 = 220013;
    final int CODE_240014 = 240014;
    final int CODE_504999 = 504999;
    final int CODE_220014 = 220014;
    final int CODE_240015 = 240015;
    final int CODE_200000 = 200000;
    final int CODE_220015 = 220015;
    final int CODE_240016 = 240016;
    final int CODE_299999 = 299999;
    final int CODE_220050 = 220050;
    final int CODE_240017 = 240017;
    /**
     * This is the catch-all for any remaining IOException in TransferException.from, applied after
     * the more specific network and file cases have been tested.
     */
    final int CODE_403000 = 403000; // IOException
    final int CODE_220051 = 220051;
    final int CODE_240018 = 240018;
    /**
     * This is the last-resort code from TransferException.from, for a throwable that is neither an
     * IOException, an E2eeException nor a RuntimeException.
     */
    final int CODE_403999 = 403999;
    final int CODE_220052 = 220052;
    final int CODE_240019 = 240019;
    /**
     * This has the same value as CODE_500000, so a switch cannot list both as separate cases,
     * because duplicate case labels do not compile.
     */
    final int CODE_500000_2 = 500000;
    final int CODE_220053 = 220053;
    final int CODE_240020 = 240020;
    final int CODE_501000_2 = 501000;
    final int CODE_220054 = 220054;
    final int CODE_240101 = 240101;
    final int CODE_503000_2 = 503000;
    final int CODE_220055 = 220055;
    final int CODE_240102 = 240102;
    final int CODE_504000_2 = 504000;
    final int CODE_220056 = 220056;
    final int CODE_240103 = 240103;
    final int CODE_200000_2 = 200000;
    final int CODE_220057 = 220057;
    final int CODE_240104 = 240104;
    final int CODE_403000_2 = 403000;
    final int CODE_220058 = 220058;
    final int CODE_240105 = 240105;
    final int CODE_403999_2 = 403999;
    final int CODE_220059 = 220059;
    final int CODE_240106 = 240106;
    final int CODE_500001 = 500001;
    final int CODE_220060 = 220060;
    final int CODE_240107 = 240107;
    final int CODE_500002 = 500002;
    final int CODE_220061 = 220061;
    final int CODE_240108 = 240108;
    final int CODE_500003 = 500003;
    final int CODE_220062 = 220062;
    final int CODE_240109 = 240109;
    final int CODE_500004 = 500004;
    final int CODE_220063 = 220063;
    final int CODE_240110 = 240110;
    final int CODE_500005 = 500005;
    final int CODE_220064 = 220064;
    final int CODE_240111 = 240111;
    final int CODE_500006 = 500006;
    final int CODE_220065 = 220065;
    final int CODE_240301 = 240301;
    final int CODE_500007 = 500007;
    final int CODE_220201 = 220201;
    final int CODE_240302 = 240302;
    final int CODE_500008 = 500008;
    final int CODE_220202 = 220202;
    final int CODE_240401 = 240401;
    /**
     * TransferException.from wraps this in a plain TransferException rather than an
     * HttpErrCodeException.
     */
    final int CODE_500009 = 500009; // InvalidKeyException
    final int CODE_220203 = 220203;
    final int CODE_240601 = 240601;
    /**
     * TransferException.from assigns this to an E2eeException that matched none of the earlier,
     * more specific type tests.
     */
    final int CODE_500010 = 500010;
    final int CODE_220204 = 220204;
    final int CODE_241301 = 241301;
    final int CODE_501001 = 501001;
    final int CODE_220205 = 220205;
    final int CODE_250001 = 250001;
    final int CODE_501002 = 501002;
    final int CODE_220206 = 220206;
    final int CODE_250002 = 250002;
    final int CODE_501003 = 501003;
    final int CODE_220207 = 220207;
    final int CODE_250701 = 250701;
    final int CODE_501004 = 501004;
    final int CODE_220208 = 220208;
    /**
     * TransferException.from uses this for FileNotFoundException, which it tests before the
     * general IOException case so that it is not folded into CODE_403000.
     */
    final int CODE_403001 = 403001; // 文件未找到
    /**
     * This and the following CODE_503xxx constants equal CODE_503000 plus an HTTP status, as
     * StatusCodeException computes it, for example 503000 + 202 = 503202.
     */
    final int CODE_503202 = 503202;
    final int CODE_220209 = 220209;
    final int CODE_403002 = 403002;
    final int CODE_503400 = 503400;
    final int CODE_220210 = 220210;
    final int CODE_403003 = 403003;
    final int CODE_503401 = 503401;
    final int CODE_220211 = 220211;
    final int CODE_403004 = 403004;
    final int CODE_503403 = 503403;
    final int CODE_220212 = 220212;
    final int CODE_503404 = 503404;
    final int CODE_220213 = 220213;
    final int CODE_503406 = 503406;
    final int CODE_220214 = 220214;
    final int CODE_503413 = 503413;
    final int CODE_220215 = 220215;
    final int CODE_503500 = 503500;
    final int CODE_220216 = 220216;
    final int CODE_503504 = 503504;
    final int CODE_220217 = 220217;
    final int CODE_503507 = 503507;
    final int CODE_220218 = 220218;
    final int CODE_503599 = 503599;
    final int CODE_220219 = 220219;
    final int CODE_504022 = 504022;
    final int CODE_220601 = 220601;
    final int CODE_504101 = 504101;
    final int CODE_240001 = 240001;
    /**
     * TransferException.from uses this for ConnectTimeoutException.
     */
    final int CODE_504110 = 504110;
    final int CODE_240002 = 240002;
    /**
     * TransferException.from uses this for any ConnectException.
     */
    final int CODE_504111 = 504111;
    final int CODE_240003 = 240003;
    final int CODE_504113 = 504113;
    final int CODE_240004 = 240004;
    /**
     * TransferException.from uses this for SocketTimeoutException.
     */
    final int CODE_504400 = 504400;
    final int CODE_240005 = 240005;
    /**
     * TransferException.from uses this for ClientProtocolException.
     */
    final int CODE_504500 = 504500;
    final int CODE_240006 = 240006;
}
