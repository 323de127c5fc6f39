package server;

/** The stand-in server's paths for the home jobs. */
class HomeApi {

	static void register(final FunsServer s) {
	}
}
