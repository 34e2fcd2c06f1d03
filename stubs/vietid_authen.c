/* Stand-in for the sign-in SDK's native library vietid_authen: an empty shared library, so that
 * VietIdController.initialized's System.loadLibrary("vietid_authen") succeeds. It exports nothing. */
