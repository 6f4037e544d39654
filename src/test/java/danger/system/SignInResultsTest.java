package danger.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import danger.SystemStrings;
import danger.io.NetworkObject;
import danger.io.ObjectInputStream;
import danger.io.ServiceObjects.ServiceLoginResult;
import danger.io.ServiceStandIn;
import danger.ui.StandardAlertWindow;
import danger.ui.Window;
import danger.ui.WindowManager;

/**
 * What each failed login result shows (-1, a wrong password, is in SignInJobsTest): the
 * result reaches Authentication the way the service client hands it on, while the login window
 * of the first sign-in is up.
 */
public class SignInResultsTest
{
	private static ServiceStandIn sService;

	@BeforeClass
	public static void boot() throws Exception
	{
		sService = new ServiceStandIn(0);
		TestSystem.useService(sService.getPort());
		assertTrue(TestSystem.boot());
		assertNotNull(sService.awaitReceived(NetworkObject.TYPE_IDENTITY_CHECK, 0, 10000));
		assertTrue("login window", SignInJobsTest.loginWindowUp(5000));
	}

	@AfterClass
	public static void stop()
	{
		sService.close();
	}

	/** A ServiceLoginResult as the service sends it (version 2, no key on failure). */
	static ServiceLoginResult result(int code, String explanation) throws Exception
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeShort(code);
		byte[] text = explanation.getBytes(StandardCharsets.UTF_8);
		out.writeInt(text.length);
		out.write(text);
		ServiceLoginResult result = new ServiceLoginResult();
		result.readFromStream(new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())), 2);
		return result;
	}

	/** Waits for the alert with that title, checks its message and closes it with its default button. */
	static void expectAlert(String title, String message)
	{
		assertTrue(title + ": " + TestSystem.activeTitle(),
				TestSystem.waitFor(() -> title.equals(TestSystem.activeTitle()), 5000));
		final Window alert = WindowManager.getActiveWindow();
		if (message != null)
			assertEquals(message, ((StandardAlertWindow)alert).getMessage());
		TestSystem.type("\n");
		assertTrue("closed", TestSystem.waitFor(() -> !alert.isVisible(), 5000));
	}

	@Test
	public void eachFailedLoginResultShowsItsMessageOrPrompt() throws Exception
	{
		// -3 server error: the "service not available" alert; no prompt.
		NetworkObject.dispatch(result(-3, "Down for maintenance."));
		expectAlert(Strings.get(SystemStrings.kRsrc_NetworkUnavailableLabel), null);
		assertTrue(!Authentication.sMe.mLoginWindow.isVisible());

		// -2 wrong password, retry: the login window again, the password forgotten.
		NetworkObject.dispatch(result(-2, "Wrong password."));
		assertTrue("login window again", SignInJobsTest.loginWindowUp(5000));
		assertEquals("", Settings.getPassword());

		// -4 identity check required: asked again, then the login window.
		int checks = sService.getReceived(NetworkObject.TYPE_IDENTITY_CHECK).size();
		NetworkObject.dispatch(result(-4, "Who are you?"));
		assertNotNull("identity check again", sService.awaitReceived(NetworkObject.TYPE_IDENTITY_CHECK, checks, 5000));
		assertTrue("login window after it", SignInJobsTest.loginWindowUp(5000));

		// -5..-8 account closed: the service's explanation under the deactivated-account title;
		// the account is marked disabled until a login succeeds.
		for (int code = -5; code >= -8; code--)
		{
			NetworkObject.dispatch(result(code, "Account closed (" + code + ")."));
			expectAlert(Strings.get(SystemStrings.kRsrc_Sorry), "Account closed (" + code + ").");
			assertTrue(Settings.getAccountDeactivated());
		}
	}
}
