package server;

/** The stand-in server's paths for the star jobs. */
class StarApi {

	static void register(final FunsServer s) {
	}
}
