/*
 * Command-line entry point that parses flag/value pairs into static fields, creates a
 * tokenFactory, and prints one line of the form cookieName=token. The token is built from the
 * current time in seconds, the expiry, the URL and the salt. main must fill the fields before
 * generateCookie runs, because generateCookie reads them and the shared factory.
 */
package com.akamai.token;

public class CookieGeneratorCommandLine {

	//user vars with defaults
	private static String userURL = null;
	private static String userSalt = null;
	private static String userParam = "__gda__";
	private static String userExpires = "60";
	private static long userTime = 0;
	private static long userWindow = 0;
	private static String userIp = null;
	private static String userToken = null;
	private static String userCookieName = null;

	private static boolean extensionFix = false;

	private static tokenFactory theFactory = null;


	private CookieGeneratorCommandLine () {
	}


	public static void main(String[] args) {

		if (args.length == 0) {
			System.out.println("Not enough command line arguments supplied");
			displayHelp(null);
			System.exit(2);
		}

		userToken = args[0];

		// Each flag except -h reads its value with args[++i], so a flag given last throws
		// ArrayIndexOutOfBoundsException; the catch below then prints help and exits with status
		// 2.
		try {
			// The loop starts at index 0, so args[0] must itself be a recognized flag even though
			// it was also stored in userToken.
			for (int i = 0; i < args.length; i++) {
				String arg = args[i];
				if ("-h".equals(arg)) {
					displayHelp(null);
					System.exit(0);
				}
				else if ("-u".equalsIgnoreCase(arg)) {
					userURL = args[++i];
				}
				else if ("-s".equalsIgnoreCase(arg)) {
					userSalt = args[++i];
				}
				else if ("-e".equalsIgnoreCase(arg)) {
					userExpires = args[++i];
				}
				else if ("-c".equalsIgnoreCase(arg)) {
					userCookieName = args[++i];
				}
				else if ("-i".equalsIgnoreCase(arg)) {
					userIp = args[++i];
				}
				else {
					displayHelp(arg);
					System.exit(2);
				}
			}
		}
		catch (Exception e) {
			System.out.println("Unable to execute command: " + e );
			displayHelp(null);
			System.exit(2);
		}

		theFactory = new tokenFactory();

		// A non-numeric -e value makes Integer.parseInt throw NumberFormatException, which is an
		// IllegalArgumentException, so it is printed here and the process still exits 0.
		try {
			generateCookie();
		}
		catch (IllegalArgumentException iax) {
			System.out.println("Error executing command: " +iax );
		}

		System.exit(0);
	}

	private static void displayHelp(String badArg) {
		if (badArg != null) {
			System.out.println("Unrecognized command-line argument: " + badArg);
		}
		System.out.println("usage: com.akamai.authentication.URLToken.gentoken [options]");
		System.out.println("   -u URL       URL to encode (required)");
		System.out.println("   -s salt      Salt for token generation algorithm (required)");
		System.out.println("   -e expires   expiration time in seconds");
		System.out.println("   -c cookie name   ");
	}

	private static void generateCookie() {
		long currtime =  System.currentTimeMillis()/1000;
		System.out.println(userCookieName + "=" +
		theFactory.generateToken("",currtime, Integer.parseInt(userExpires) , userURL, userSalt));
	}

}
