package server;

/** The stand-in server's paths for the admin jobs. */
class AdminApi {

	static void register(final FunsServer s) {
	}
}
