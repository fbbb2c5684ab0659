package standin;

/** Registers each part's endpoints with the stand-in. */
final class Routes {

	static void registerAll(BackendServer server) {
		StartRoutes.register(server);
		HomeRoutes.register(server);
	}
}
