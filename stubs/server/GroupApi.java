package server;

/** The stand-in server's paths for the group jobs. */
class GroupApi {

	static void register(final FunsServer s) {
	}
}
