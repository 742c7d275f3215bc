package computer.iroh.android;

public final class R {
	private R() {
	}
}
