package server;

/** The stand-in server's paths for the money jobs. */
class MoneyApi {

	static void register(final FunsServer s) {
	}
}
