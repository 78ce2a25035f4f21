/*
 * Stand-in for the game's renderer library, libirrlicht, which the native
 * engine (libspookygame) links against and GameActivityBaseCore loads first.
 * Built by gcc at build time (as libirrlicht.so) so that the Robolectric tests
 * can load it; it renders nothing and only exports a version query.
 */

__attribute__((visibility("default"))) const char *irrlicht_stub_version(void)
{
	return "stand-in";
}
