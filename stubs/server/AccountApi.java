package server;

/** The stand-in server's paths for the account jobs. */
class AccountApi {

	static void register(final FunsServer s) {
	}
}
