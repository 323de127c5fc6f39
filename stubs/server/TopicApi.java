package server;

/** The stand-in server's paths for the topic jobs. */
class TopicApi {

	static void register(final FunsServer s) {
	}
}
