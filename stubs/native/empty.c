/* Stand-in for Tencent Mars xlog's native libraries (libc++_shared.so, libmarsxlog.so): JTLog.init
 * only loads them, and the Java stand-in com.tencent.mars.xlog.Xlog does the work, so both are
 * built empty from this file. */
void cabinet_xlog_stub(void) {}
