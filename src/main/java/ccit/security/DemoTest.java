/*
 * Runs a fixed series of signature checks from the command line, passing each certificate and
 * signed input to CAUtility.decodeAndVerify with the same system key and printing what comes back.
 * After it registers the BouncyCastle provider, main repeats one pattern seven times. It sets a
 * certificate string, sets an input string, calls the verifier, prints the signature outcome and
 * expiry time from the returned ResultVO to standard error, then prints a separator. The cases
 * share the key text and reuse the local variables indate and resultVO. Because main declares
 * Exception, an exception in any step ends the run and skips every later case.
 */
package ccit.security;

import ccit.security.bssp.CAUtility;
import ccit.security.bssp.bean.ResultVO;

import java.security.Security;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.encoders.Base64;

/**
 * Holds only a static entry point, with no fields or instance state, and the shown code never
 * creates an instance of it.
 */
public class DemoTest {

	/**
	 * Every failure propagates out of main unhandled, whether it comes from provider setup, Base64
	 * decoding or a verification call. Output already printed stays, and nothing after the failing
	 * step runs.
	 */
	public static void main(String[] args) throws Exception {
		// Adds BouncyCastle to the JCA provider list before any verification, so provider and
		// algorithm lookups made during the later calls can resolve against it. If a provider with
		// the same name is already installed, addProvider returns -1 and leaves the list
		// unchanged, so running this twice in one JVM is harmless.
		Security.addProvider(new BouncyCastleProvider());
		// The key is kept as Base64 text and decoded to raw bytes at each call site. It is the
		// only argument that is decoded before it reaches the verifier; the certificate and input
		// strings are passed as text.
		final String systemkey = "MIICXQIBAAKBgQCrKPUvBp6K5nYUX4OtGV0ADQp0LBuKdxHxbqiU7EImOGYyiAE6cjh/pkzucC+p2zzhtuVgnHFZ9Ll5hhNTO6DqF0P6m87nw0QaP+uHDi8PsqL78gCFknP10WxqzuIwp8vBnGbkam21t2M2X9rcoMMrIZdohhZQmhi6lQ+IkozdnoNEAPRIEhNGJQh9X9hi5KCfkFRNrN/bL+yV9UnE+c9JZ0323ez/W1afwxIDHtP8uWbZIQMCUbp6f+Hl/cXLsgmt0EYTFksXeDuJBcdrk6GPJmaX4Ru7nQYe29gtbuwslUfafBB+iGTFIYm53fC5qPwbGcDckJC+8+HdJCUX1M/Zs18xf7SjbLqODLVrf5/GRjFlrFy+JjqtPWaDfLLE0JHFAZJxzfBJgXI2zBUewVD/cZJoTdFlUvN1aWpA6kYoHl7KV/VpQLQxgEdPFeTRxiuTbR2zRHzC2kxDLys9PpmrpuzbENiYu2Fzh2JwWwc+m/2xp18X0T8b9F5iVCbcwrhRGhZ2Ed0yHK+0kSPnBuSXAIwYCu+TrKZk9s4qvQQo/JKaTPJxAdukyay4osr4Eqh1+AoHGGyQBiRg3g+vQ1sHenrhDR7pFDIMbnWM5StScY8SJHX/WLvCDg2fNHPTl98QQ1zHm1OoUZ/RiAID4iae6qSmWv8zIOt0icZrn2D2nvNUqatNUHsYmaT2zo7JMSreqbBTJWTVXXmVk3/7LpVYpabf5fUwmVJUR5dqr1eMD9DsexgetEtMrDX8YAP+AAAygsRzGDd4cu79OPRxNXUF37MAz8N2";

		// The first certificate is kept as Base64 text and handed over through getBytes(), so the
		// verifier receives the characters of the text rather than decoded bytes.
		final String usercert = "MIICvzCCAiigAwIBAgICcGUwDQYJKoZIhvcNAQEFBQAwaDELMAkGA1UEBhMCQ04xEDAOBgNVBAgMB0JFSUpJTkcxEDAOBgNVBAcMB0JFSUpJTkcxDTALBgNVBAoMBENDSVQxDTALBgNVBAsMBENDSVQxFzAVBgNVBAMMDkNDSVQgQ0xBU1MyIENBMB4XDTA5MDUwOTE2MDA0MFoXDTEwMDUwOTE2MDA0MFowTDELMAkGA1UEBhMCQ04xEjAQBgNVBAcMCeefs+WutuW6hDENMAsGA1UEAwwEY2NpdDEaMBgGCSqGSIb3DQEJARYLMTIzQDE2My5jb20wgZ8wDQYJKoZIhvcNAQEBBQADgY0AMIGJAoGBAIT33zRJjVnFFNuYLAfxm0o9zLHsbt/7QvkYfxflRidSi5Job4ZPAYP5+Q6TMV3IOHosCkatRlRHj0vMSVKtc0v248qOsTxX++lmLsw6VdzPtWsP0RVu73k2EedgkHsDoCCE8e5Pchsv7ff17LHpaLHzNz6IXkj08oTHknwzxyBTAgMBAAGjgZMwgZAwHwYDVR0jBBgwFoAUYSxUOmTprWKm8OtE39mopSWE7VUwHwYKKwYBBAGpQ2QFAgQRFg91bml0TGljZW5zZUNvZGUwIAYKKwYBBAGpQ2QFDQQSFhB1bml0QnVzaW5lc3NDb2RlMAsGA1UdDwQEAwICRDAdBgNVHQ4EFgQUwaWz3mKKZUvpPmorN3aekUq/reQwDQYJKoZIhvcNAQEFBQADgYEAvvL58lWAO7J/gWNyUqdPNC9RwRhaz2el6p80uNdJCAArH3O1O8QQyHZfXx5tMqB3O1611us3AQYM6oYui39KH2jqHCllU7CiYDGAAZAGjGae8het7ksuEdSHdFtrQAOM6aQ4MjQZmtnOq9m9ums622/ikznwwutapkDT5/9AQHc=";
		// This is the signed input for the first case: three Base64 segments separated by runs of
		// four spaces, passed whole as one byte array. Any splitting on the spaces is left to the
		// verifier. The first segment is identical in the first six cases, and the variable is not
		// final because each later case reassigns it.
		String indate = "ZaHXcDLH93m5b27i964JlkmZigVxeu/44ws19EAhr+vMe6+pHkpDCMySFRneGhufQqtfvrDYjluA7bcG2C3Rxv7n9FY8ftHrtR8v+w0WScRPDf9doYkw4jxKBjsw9/uv/gkLOqky36sZ0HOWG2vI5XQus+Ylip+Bs3W+syx5Cac=    YjQ90beQWgh5ZQEmt433xvmpi7NpoFBL/ipWMDrjGgBHfmlVeCqMf+lra1mTYQld8wIIRlo+oPC/BvhZqYXiESZsGG2QYMxpLWYcWhQCVQPvCHLgjFkfI8n51wh1nyfnN0fYjWjz39qfpbXOBx53UhGD50XG73ithg9LXjyD+FA=    DZ/tzI9h7c4G8OPAj8L/5w==";

		// Base64.decode returns a new array on every call, so the verifier gets a fresh key array
		// in each case and nothing it does to that array carries into the next case. getBytes()
		// uses the platform default charset, which on ASCII-compatible defaults such as UTF-8
		// yields one byte per Base64 character.
		ResultVO resultVO = CAUtility.decodeAndVerify(Base64.decode(systemkey
				.getBytes()), usercert.getBytes(), indate.getBytes());
		// The label names the period the case covers, then shows the signature result (验签结果) and
		// expiry time (过期时间) read from the returned ResultVO. Both go to standard error rather
		// than standard output.
		System.err.println(" 11年以前的证书    验签结果=" + resultVO.getSignret()
				+ "       过期时间=" + resultVO.getDeadTime());

		// The separator also goes to standard error, so it keeps its place between the results
		// instead of interleaving with a different stream.
		System.err
				.println("_______________________________________________________");

		
		// The second case uses a different certificate. Its input string keeps the shared first
		// segment and changes the other two.
		final String usercert11 = "MIICvzCCAiigAwIBAgICcGcwDQYJKoZIhvcNAQEFBQAwaDELMAkGA1UEBhMCQ04xEDAOBgNVBAgMB0JFSUpJTkcxEDAOBgNVBAcMB0JFSUpJTkcxDTALBgNVBAoMBENDSVQxDTALBgNVBAsMBENDSVQxFzAVBgNVBAMMDkNDSVQgQ0xBU1MyIENBMB4XDTExMDUwOTE2MDAxMFoXDTEyMDUwOTE2MDAxMFowTDELMAkGA1UEBhMCQ04xEjAQBgNVBAcMCeefs+WutuW6hDENMAsGA1UEAwwEY2NpdDEaMBgGCSqGSIb3DQEJARYLMTIzQDE2My5jb20wgZ8wDQYJKoZIhvcNAQEBBQADgY0AMIGJAoGBAIT33zRJjVnFFNuYLAfxm0o9zLHsbt/7QvkYfxflRidSi5Job4ZPAYP5+Q6TMV3IOHosCkatRlRHj0vMSVKtc0v248qOsTxX++lmLsw6VdzPtWsP0RVu73k2EedgkHsDoCCE8e5Pchsv7ff17LHpaLHzNz6IXkj08oTHknwzxyBTAgMBAAGjgZMwgZAwHwYDVR0jBBgwFoAUYSxUOmTprWKm8OtE39mopSWE7VUwHwYKKwYBBAGpQ2QFAgQRFg91bml0TGljZW5zZUNvZGUwIAYKKwYBBAGpQ2QFDQQSFhB1bml0QnVzaW5lc3NDb2RlMAsGA1UdDwQEAwICRDAdBgNVHQ4EFgQUwaWz3mKKZUvpPmorN3aekUq/reQwDQYJKoZIhvcNAQEFBQADgYEAJ0SKo6w+l/u6udvBpevv54HJckoTPf7pRgodpq/KjDIrqlhO16tJT6X6e7lMp80xDRqNZywRUyWDHESx11pLma2ASauwwkGSUerSbGGpQXEqgOSHzPUYfqkr7WhGffmBZc9D3rr2fZtAwKBMcb8lAI6c36TATF3UbPkoAqzv8bM=";
		// Reassigns indate; the earlier text is no longer referenced after this point.
		indate = "ZaHXcDLH93m5b27i964JlkmZigVxeu/44ws19EAhr+vMe6+pHkpDCMySFRneGhufQqtfvrDYjluA7bcG2C3Rxv7n9FY8ftHrtR8v+w0WScRPDf9doYkw4jxKBjsw9/uv/gkLOqky36sZ0HOWG2vI5XQus+Ylip+Bs3W+syx5Cac=    Ihhb0cTTQ26qtnu1K4xC+EeZxKAnwM7LY4t2GOharr4RxizBVMAcKj1EVtSBX9a3D6O5pwOCBBbSKqa/qRjVf8S5fCJYw294iSLHCrsAHBx3UsCelVK4ABElVlZkyzw0Y0Yxo6wNSuKF5QrI+BeRq2Spf3i/lJCHCOggE0dD6Dk=    SWRCRRZcedd2XukFVqULJg==";

		// The call has the same shape as the first case, with the key decoded again. resultVO is
		// overwritten, so only the most recent result is held at any time.
		resultVO = CAUtility.decodeAndVerify(Base64.decode(systemkey.getBytes()),
				usercert11.getBytes(), indate.getBytes());
		// The label differs from the first case's label, so the two results can be told apart in
		// the output.
		System.err.println(" 11年的证书    验签结果=" + resultVO.getSignret() + "       过期时间="
				+ resultVO.getDeadTime());

		System.err
				.println("_______________________________________________________");

		
		// The third case uses another certificate with the same overall length as the first two.
		final String usercert12 = "MIICvzCCAiigAwIBAgICcGkwDQYJKoZIhvcNAQEFBQAwaDELMAkGA1UEBhMCQ04xEDAOBgNVBAgMB0JFSUpJTkcxEDAOBgNVBAcMB0JFSUpJTkcxDTALBgNVBAoMBENDSVQxDTALBgNVBAsMBENDSVQxFzAVBgNVBAMMDkNDSVQgQ0xBU1MyIENBMB4XDTEyMDUwOTE2MDAwOVoXDTEzMDUwOTE2MDAwOVowTDELMAkGA1UEBhMCQ04xEjAQBgNVBAcMCeefs+WutuW6hDENMAsGA1UEAwwEY2NpdDEaMBgGCSqGSIb3DQEJARYLMTIzQDE2My5jb20wgZ8wDQYJKoZIhvcNAQEBBQADgY0AMIGJAoGBAIT33zRJjVnFFNuYLAfxm0o9zLHsbt/7QvkYfxflRidSi5Job4ZPAYP5+Q6TMV3IOHosCkatRlRHj0vMSVKtc0v248qOsTxX++lmLsw6VdzPtWsP0RVu73k2EedgkHsDoCCE8e5Pchsv7ff17LHpaLHzNz6IXkj08oTHknwzxyBTAgMBAAGjgZMwgZAwHwYDVR0jBBgwFoAUYSxUOmTprWKm8OtE39mopSWE7VUwHwYKKwYBBAGpQ2QFAgQRFg91bml0TGljZW5zZUNvZGUwIAYKKwYBBAGpQ2QFDQQSFhB1bml0QnVzaW5lc3NDb2RlMAsGA1UdDwQEAwICRDAdBgNVHQ4EFgQUwaWz3mKKZUvpPmorN3aekUq/reQwDQYJKoZIhvcNAQEFBQADgYEAfDZ41SePKbo6grYsHMqgqluQDNSO7lvyqNj7U7bsJRzTO2Z0OzU9hWPI2lHtl5fdmNkRKtNuu1i+ig4hO/fFCNU2dtE/KZSvFHE8ehnlktKr2Fc7kcT7cYiWIUW64ZGqtnVzA9fsfjgeZFlsIfcZ8LVWQwIvox/Pg7JqfyJQoXA=";
		// Again the first segment is shared, and the second and third segments are specific to
		// this certificate.
		indate = "ZaHXcDLH93m5b27i964JlkmZigVxeu/44ws19EAhr+vMe6+pHkpDCMySFRneGhufQqtfvrDYjluA7bcG2C3Rxv7n9FY8ftHrtR8v+w0WScRPDf9doYkw4jxKBjsw9/uv/gkLOqky36sZ0HOWG2vI5XQus+Ylip+Bs3W+syx5Cac=    n3NE2kVKFjHt5Ren++sY/khR0N7T20xmAEqe+JmO816gfkYwoANTuWXscaqe7g5cnjCLoXjbZnTxZWV2dQEu++bySAG0B9J4P34IrbYACDnUN7xzuv0ugM97ZbFunI5piRtW1Ceg8qnHPZzZXxpf9kFxoo2KsrAGXEbHRKWbTHA=    pecsPBfU3sr9WarqaddeLQ==";

		
		// Verifies the third certificate against its own input; the key argument is unchanged.
		resultVO = CAUtility.decodeAndVerify(Base64.decode(systemkey.getBytes()),
				usercert12.getBytes(), indate.getBytes());
		System.err.println(" 12年1-6月的证书    验签结果=" + resultVO.getSignret()
				+ "       过期时间=" + resultVO.getDeadTime());
		
		System.err
				.println("_______________________________________________________");
		
		// usercert1223 holds exactly the same text as usercert12, and the next line sets indate to
		// the same text as in the third case. This case therefore repeats the third case's inputs
		// under a different variable name.
		final String usercert1223 = "MIICvzCCAiigAwIBAgICcGkwDQYJKoZIhvcNAQEFBQAwaDELMAkGA1UEBhMCQ04xEDAOBgNVBAgMB0JFSUpJTkcxEDAOBgNVBAcMB0JFSUpJTkcxDTALBgNVBAoMBENDSVQxDTALBgNVBAsMBENDSVQxFzAVBgNVBAMMDkNDSVQgQ0xBU1MyIENBMB4XDTEyMDUwOTE2MDAwOVoXDTEzMDUwOTE2MDAwOVowTDELMAkGA1UEBhMCQ04xEjAQBgNVBAcMCeefs+WutuW6hDENMAsGA1UEAwwEY2NpdDEaMBgGCSqGSIb3DQEJARYLMTIzQDE2My5jb20wgZ8wDQYJKoZIhvcNAQEBBQADgY0AMIGJAoGBAIT33zRJjVnFFNuYLAfxm0o9zLHsbt/7QvkYfxflRidSi5Job4ZPAYP5+Q6TMV3IOHosCkatRlRHj0vMSVKtc0v248qOsTxX++lmLsw6VdzPtWsP0RVu73k2EedgkHsDoCCE8e5Pchsv7ff17LHpaLHzNz6IXkj08oTHknwzxyBTAgMBAAGjgZMwgZAwHwYDVR0jBBgwFoAUYSxUOmTprWKm8OtE39mopSWE7VUwHwYKKwYBBAGpQ2QFAgQRFg91bml0TGljZW5zZUNvZGUwIAYKKwYBBAGpQ2QFDQQSFhB1bml0QnVzaW5lc3NDb2RlMAsGA1UdDwQEAwICRDAdBgNVHQ4EFgQUwaWz3mKKZUvpPmorN3aekUq/reQwDQYJKoZIhvcNAQEFBQADgYEAfDZ41SePKbo6grYsHMqgqluQDNSO7lvyqNj7U7bsJRzTO2Z0OzU9hWPI2lHtl5fdmNkRKtNuu1i+ig4hO/fFCNU2dtE/KZSvFHE8ehnlktKr2Fc7kcT7cYiWIUW64ZGqtnVzA9fsfjgeZFlsIfcZ8LVWQwIvox/Pg7JqfyJQoXA=";
		indate = "ZaHXcDLH93m5b27i964JlkmZigVxeu/44ws19EAhr+vMe6+pHkpDCMySFRneGhufQqtfvrDYjluA7bcG2C3Rxv7n9FY8ftHrtR8v+w0WScRPDf9doYkw4jxKBjsw9/uv/gkLOqky36sZ0HOWG2vI5XQus+Ylip+Bs3W+syx5Cac=    n3NE2kVKFjHt5Ren++sY/khR0N7T20xmAEqe+JmO816gfkYwoANTuWXscaqe7g5cnjCLoXjbZnTxZWV2dQEu++bySAG0B9J4P34IrbYACDnUN7xzuv0ugM97ZbFunI5piRtW1Ceg8qnHPZzZXxpf9kFxoo2KsrAGXEbHRKWbTHA=    pecsPBfU3sr9WarqaddeLQ==";

		
		// Because the arguments repeat the previous call, this call receives equal inputs, apart
		// from a freshly decoded key array.
		resultVO = CAUtility.decodeAndVerify(Base64.decode(systemkey.getBytes()),
				usercert1223.getBytes(), indate.getBytes());
		// The label is the same as the third case's, so these two output lines can be told apart
		// only by their position.
		System.err.println(" 12年1-6月的证书    验签结果=" + resultVO.getSignret()
				+ "       过期时间=" + resultVO.getDeadTime());
		
		System.err
				.println("_______________________________________________________");
		
		// The fifth case uses usercert1272308, a certificate whose text differs from those of the
		// earlier cases.
		final String usercert1272308 = "MIICvzCCAiigAwIBAgICcGswDQYJKoZIhvcNAQEFBQAwaDELMAkGA1UEBhMCQ04xEDAOBgNVBAgMB0JFSUpJTkcxEDAOBgNVBAcMB0JFSUpJTkcxDTALBgNVBAoMBENDSVQxDTALBgNVBAsMBENDSVQxFzAVBgNVBAMMDkNDSVQgQ0xBU1MyIENBMB4XDTEyMDgwOTE2MDAxMFoXDTEzMDgwOTE2MDAxMFowTDELMAkGA1UEBhMCQ04xEjAQBgNVBAcMCeefs+WutuW6hDENMAsGA1UEAwwEY2NpdDEaMBgGCSqGSIb3DQEJARYLMTIzQDE2My5jb20wgZ8wDQYJKoZIhvcNAQEBBQADgY0AMIGJAoGBAIT33zRJjVnFFNuYLAfxm0o9zLHsbt/7QvkYfxflRidSi5Job4ZPAYP5+Q6TMV3IOHosCkatRlRHj0vMSVKtc0v248qOsTxX++lmLsw6VdzPtWsP0RVu73k2EedgkHsDoCCE8e5Pchsv7ff17LHpaLHzNz6IXkj08oTHknwzxyBTAgMBAAGjgZMwgZAwHwYDVR0jBBgwFoAUYSxUOmTprWKm8OtE39mopSWE7VUwHwYKKwYBBAGpQ2QFAgQRFg91bml0TGljZW5zZUNvZGUwIAYKKwYBBAGpQ2QFDQQSFhB1bml0QnVzaW5lc3NDb2RlMAsGA1UdDwQEAwICRDAdBgNVHQ4EFgQUwaWz3mKKZUvpPmorN3aekUq/reQwDQYJKoZIhvcNAQEFBQADgYEAm+or9AIFQduGhSRhMxTgYxC3JTb+bLXmcTnPiWSzWSEEkOawrOXHzIN4Muo1vKeynJULGoymSBDwpo6U27HFzXR8Ns2M/wt4Xb9cddxdSaxzN7P674FlWaOJ45EOyS25GM2wKhQT7/tYQgNx5K/Y+5IF67YP2bxNbOHJetpy7cU=";
		indate = "ZaHXcDLH93m5b27i964JlkmZigVxeu/44ws19EAhr+vMe6+pHkpDCMySFRneGhufQqtfvrDYjluA7bcG2C3Rxv7n9FY8ftHrtR8v+w0WScRPDf9doYkw4jxKBjsw9/uv/gkLOqky36sZ0HOWG2vI5XQus+Ylip+Bs3W+syx5Cac=    DSr6kfbrYwxcQLOOpOFyKHkfLJNbclgA5m92QoRgrvSD/DBmDWvC81Ofyci+I2wfl6j2vFSQ4/pSbqZ75fzU0kSzMJiBYE5TLB3E83Mc0r2hH96+3uwEfrf7X7BHUvLREvW3xyfOn46VI1WDIpS1zrzciBVzYQ6ONTjyeyJTMlo=    U/sbWz6sOu+lx9DipCh9SQ==";

		
		// The fifth verification follows the same pattern of decoded key, certificate text bytes
		// and input text bytes.
		resultVO = CAUtility.decodeAndVerify(Base64.decode(systemkey.getBytes()),
				usercert1272308.getBytes(), indate.getBytes());
		System.err.println(" 12年7-12月的证书    验签结果=" + resultVO.getSignret()
				+ "       过期时间=" + resultVO.getDeadTime());
		
		System.err
				.println("_______________________________________________________");
		
		// The sixth case uses usercert1302282120 with its own second and third input segments.
		final String usercert1302282120 = "MIICvzCCAiigAwIBAgICcG0wDQYJKoZIhvcNAQEFBQAwaDELMAkGA1UEBhMCQ04xEDAOBgNVBAgMB0JFSUpJTkcxEDAOBgNVBAcMB0JFSUpJTkcxDTALBgNVBAoMBENDSVQxDTALBgNVBAsMBENDSVQxFzAVBgNVBAMMDkNDSVQgQ0xBU1MyIENBMB4XDTEzMDIwOTE2MDAxMVoXDTE0MDIwOTE2MDAxMVowTDELMAkGA1UEBhMCQ04xEjAQBgNVBAcMCeefs+WutuW6hDENMAsGA1UEAwwEY2NpdDEaMBgGCSqGSIb3DQEJARYLMTIzQDE2My5jb20wgZ8wDQYJKoZIhvcNAQEBBQADgY0AMIGJAoGBAIT33zRJjVnFFNuYLAfxm0o9zLHsbt/7QvkYfxflRidSi5Job4ZPAYP5+Q6TMV3IOHosCkatRlRHj0vMSVKtc0v248qOsTxX++lmLsw6VdzPtWsP0RVu73k2EedgkHsDoCCE8e5Pchsv7ff17LHpaLHzNz6IXkj08oTHknwzxyBTAgMBAAGjgZMwgZAwHwYDVR0jBBgwFoAUYSxUOmTprWKm8OtE39mopSWE7VUwHwYKKwYBBAGpQ2QFAgQRFg91bml0TGljZW5zZUNvZGUwIAYKKwYBBAGpQ2QFDQQSFhB1bml0QnVzaW5lc3NDb2RlMAsGA1UdDwQEAwICRDAdBgNVHQ4EFgQUwaWz3mKKZUvpPmorN3aekUq/reQwDQYJKoZIhvcNAQEFBQADgYEAAwu0/oRUkH65mHDqhwXuo5PvYy9v199d2m1cZQTyeC0R1pV4x9kFf5dzT61/YOvLJyHtUm7SqHo8Wa2LaHPMIw+wMBtKsAq0L9tBeHLtWYyXTSnMkVYoY/EFIh6LWShX7d+60uScv7LUS56wx2n+qx3NMqXFA7enXUHOT03gwao=";
		indate = "ZaHXcDLH93m5b27i964JlkmZigVxeu/44ws19EAhr+vMe6+pHkpDCMySFRneGhufQqtfvrDYjluA7bcG2C3Rxv7n9FY8ftHrtR8v+w0WScRPDf9doYkw4jxKBjsw9/uv/gkLOqky36sZ0HOWG2vI5XQus+Ylip+Bs3W+syx5Cac=    pIiB6s/mRyUhRBI3onhRNMHo2ffiofTLFMT6D64Z3aaFn96f1SsGwYUCjcAm5h3YavkoF5N4k0kO/LCMhTZrUIKKPge43v700E7mU10QjiwV/iPVbh8wbr0aasl91IMIgTvVNfQKJduNihj7d7+jnftuGUeqets4I9AFnPbLRYM=    2N0VFZN90S/XFvrYp7yqmA==";

		
		// The sixth verification call leaves the key handling and argument order unchanged.
		resultVO = CAUtility.decodeAndVerify(Base64.decode(systemkey.getBytes()),
				usercert1302282120.getBytes(), indate.getBytes());
		System.err.println(" 13年1-3月的证书    验签结果=" + resultVO.getSignret()
				+ "       过期时间=" + resultVO.getDeadTime());
		
		System.err
				.println("_______________________________________________________");
		
		// The seventh case uses usercert1306091603. Its input is the last one to reuse the shared
		// first segment.
		final String usercert1306091603 = "MIICvzCCAiigAwIBAgICcHcwDQYJKoZIhvcNAQEFBQAwaDELMAkGA1UEBhMCQ04xEDAOBgNVBAgMB0JFSUpJTkcxEDAOBgNVBAcMB0JFSUpJTkcxDTALBgNVBAoMBENDSVQxDTALBgNVBAsMBENDSVQxFzAVBgNVBAMMDkNDSVQgQ0xBU1MyIENBMB4XDTEzMDYwOTE2MDMwNloXDTE0MDYwOTE2MDMwNlowTDELMAkGA1UEBhMCQ04xEjAQBgNVBAcMCeefs+WutuW6hDENMAsGA1UEAwwEY2NpdDEaMBgGCSqGSIb3DQEJARYLMTIzQDE2My5jb20wgZ8wDQYJKoZIhvcNAQEBBQADgY0AMIGJAoGBAIT33zRJjVnFFNuYLAfxm0o9zLHsbt/7QvkYfxflRidSi5Job4ZPAYP5+Q6TMV3IOHosCkatRlRHj0vMSVKtc0v248qOsTxX++lmLsw6VdzPtWsP0RVu73k2EedgkHsDoCCE8e5Pchsv7ff17LHpaLHzNz6IXkj08oTHknwzxyBTAgMBAAGjgZMwgZAwHwYDVR0jBBgwFoAUYSxUOmTprWKm8OtE39mopSWE7VUwHwYKKwYBBAGpQ2QFAgQRFg91bml0TGljZW5zZUNvZGUwIAYKKwYBBAGpQ2QFDQQSFhB1bml0QnVzaW5lc3NDb2RlMAsGA1UdDwQEAwICRDAdBgNVHQ4EFgQUwaWz3mKKZUvpPmorN3aekUq/reQwDQYJKoZIhvcNAQEFBQADgYEAMobHBTTC5ETf4IGPl266/1kzhEpe/9+fOLCd26LXwCKZwWqZiltKkHep2wr9c0HT9jInDP9h/qwRcA1vSU8NDxQHMr0IRgTchhpSO8Oq/jgBgWs0KZjCOi/zBX6tcpkK9RfXLthXbsWd7T9spPJMWTAwXo45H3N4keeOWIJJ4D0=";
		indate = "ZaHXcDLH93m5b27i964JlkmZigVxeu/44ws19EAhr+vMe6+pHkpDCMySFRneGhufQqtfvrDYjluA7bcG2C3Rxv7n9FY8ftHrtR8v+w0WScRPDf9doYkw4jxKBjsw9/uv/gkLOqky36sZ0HOWG2vI5XQus+Ylip+Bs3W+syx5Cac=    KKgwmpWKkgpeulYKVxDmOF4w5yFsV3mi+FBhOonYfL+1hUHMIh1P7b4Vyrw1eKcKD1sQMR/YT3E5AQ0QfY+YlL+LvkCoe9iyqiWoItEjFcA2OPwIwzwnlQXKf0GY4Gwym3Ql8k/FcUnq/kURSY8AY0Lx3/nAntme+1VXjJKvCKg=    XOut10OEzsue7fUT33vq/Q==";

		
		// The seventh verification call has the same argument order: key bytes, certificate text
		// bytes, input text bytes.
		resultVO = CAUtility.decodeAndVerify(Base64.decode(systemkey.getBytes()),
				usercert1306091603.getBytes(), indate.getBytes());
		System.err.println(" 13年4月到14年3月 的证书    验签结果=" + resultVO.getSignret()
				+ "       过期时间=" + resultVO.getDeadTime());
		
		System.err
				.println("_______________________________________________________");
		
		// The last certificate's text is longer than the earlier ones and differs from them from
		// the start, so it shares no content with the earlier certificates.
		final String usercert140708010036 = "MIIC0jCCAj2gAwIBAgIDHYjhMAsGCSqGSIb3DQEBBTBwMQswCQYDVQQGEwJDTjEOMAwGA1UECAwFaGViZWkxFTATBgNVBAcMDHNoaWppYXpodWFuZzEMMAoGA1UECgwDQ05DMQ4wDAYDVQQLDAVDTkNDQTEcMBoGA1UEAwwTQ0hJTkEgTkVUQ09NIFNVQiBDQTAeFw0xNDA3MDgwMTAwMzZaFw0xNjA3MDgwMTAwMzZaMD8xCzAJBgNVBAYTAkNOMTAwLgYDVQQDDCfmsrPljJfov4jmi5PmgJ3ph5HlsZ7nn7/kuJrmnInpmZDlhazlj7gwgZ0wCwYJKoZIhvcNAQEBA4GNADCBiQKBgQCn6oQEjpM9gVJt0KwCVwfdJHDTHM4w22+9v6Z/4zVctHI3w38X1malmc0WhGIxOe/ZbGjd5rXi0TCIaddw3hQsb6hLy8VJM6W53oBWbQc4g56VspMfF1m5bAZnG88uKlEC7MYz7AmPDzdLPK9MKw4EdKoJERDxbeM5xrcDJWZLzQIDAQABo4GwMIGtMB8GA1UdIwQYMBaAFClqmnJvh+6jALgwkDZ4LYAQ3YxZMB8GCisGAQQBqUNkBQIEERYPMTMwMTAwMDAwNTE4NTY4MBkGCisGAQQBqUNkBQ0ECxYJMzk4OTAyODIwMB8GCisGAQQBqUNkBQMEERYPMTMwMTA1Mzk4OTAyODIwMA4GA1UdDwEB/wQEAwIGwDAdBgNVHQ4EFgQUbt7pmKXTIh1Ic3Be9W/Nlso9SrYwCwYJKoZIhvcNAQEFA4GBADjQ70IpHnZa6GkaGzADmUBvBs/JvqSpoUzFl3mcKSuMdutUJ8h0fXUI6Y3PgU9RaIck6L1NHZBv87ddz6KES4lG/ZwN6o4jerXG45q69hJ84nx0Eu/7ew9DyHMHXymh9DsyEl3PdH+0yBxZmhUFmdB4FBkvbruinarR0QZB1MTR";
		// Unlike every earlier input, this one replaces the first segment as well, so none of its
		// three segments appears in a previous case. It keeps the same four-space separators.
		indate = "hZMbNaNs5ZGY2w84a2g0v0RfJ335CIdudDKxUnNLbdjRjL+yhFcN54l1iLPo3i4GNIdPulmtndEgnMnOY57iu/Jgqn+mlchuLtB9Hd9ereZNsDKfZ5OmsFj6CI9eg/vJqjrL4gYWYW13ZxONgqWAU/PI7GMi4Ev06HGyhx80Gf4=    TgCsU3of0R84gcVHtyvdO+I5Nm01QLDueINarorV7mhp5I3y8bmqxQdusSGClah1u4XCSVv0+aBpv6VnHcY60lMAM/4ueuN3iumGktpmgS2oePLhl2P5RJs728cDVv3tqj1PHUe+aQn2Q4csSv5HafAESVa2fzJMcyHGLzxOTVs=    VmMaKzYEQ4crpTQDWCObPA==";

		
		// The last verification call still uses the same system key as all previous cases, even
		// though the certificate and every input segment differ.
		resultVO = CAUtility.decodeAndVerify(Base64.decode(systemkey.getBytes()),
				usercert140708010036.getBytes(), indate.getBytes());
		// This is the final print. main then returns, and the provider stays registered for the
		// rest of the JVM's life.
		System.err.println(" 14年4月 之后的证书    验签结果=" + resultVO.getSignret()
				+ "       过期时间=" + resultVO.getDeadTime());
	}

}
