/**
 * Fixed values of the game.
 */
final class Constants {
	// The real privacy policy's address is unknown; this is a placeholder.
	static final String privacy_Policy = "https://example.com/privacy-policy";
}
