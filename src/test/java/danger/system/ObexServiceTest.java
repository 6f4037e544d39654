/*
 * Sets the OBEX inbox and outbox paths as system properties in a fresh temporary folder, then
 * boots, so the port installed at boot uses these folders. Each test registers Handler listeners
 * as IPC providers on one shared Dispatcher thread; a handler queues every message it receives for
 * the test thread to poll. Sends are checked by comparing the outbox listing before and after the
 * call.
 */
package danger.system;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import danger.app.Dispatcher;
import danger.app.Event;
import danger.app.EventType;
import danger.app.IPCIncoming;
import danger.app.IPCMessage;
import danger.app.Listener;
import danger.app.Registrar;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * OBEX through the port the boot installs (the folder stand-in, its inbox and outbox in a fresh
 * folder): a file dropped into the inbox is handed to the IPC provider
 * "obex.handler.ext.&lt;extension&gt;" (else "obex.handler.default") with its name and bytes;
 * ObexService.send puts the data into the outbox.
 */
public class ObexServiceTest
{
	/** An app's provider: its own dispatcher thread; hands each IPC request to the test. */
	static class Handler extends Listener
	{
		/**
		 * Filled on the dispatcher thread and drained by the test thread through next.
		 */
		final LinkedBlockingQueue<IPCMessage> mReceived = new LinkedBlockingQueue<IPCMessage>();

		Handler(Dispatcher dispatcher)
		{
			super(dispatcher);
		}

		/**
		 * Other event types return false so they are left to other handling; for EVENT_MESSAGE the
		 * argument is an IPCIncoming.
		 */
		public boolean receiveEvent(Event e)
		{
			if (e.type != EventType.EVENT_MESSAGE)
				return false;
			mReceived.add(((IPCIncoming) e.argument).getMessage());
			return true;
		}

		IPCMessage next() throws InterruptedException
		{
			// Waits at most 10 seconds; a null on timeout fails the assert with a message instead
			// of hanging the test.
			IPCMessage message = mReceived.poll(10, TimeUnit.SECONDS);
			assertNotNull("nothing reached the handler", message);
			return message;
		}
	}

	private static Dispatcher sDispatcher;
	private static Path sInbox;
	private static Path sOutbox;

	@BeforeClass
	public static void boot() throws IOException
	{
		Path folder = Files.createTempDirectory("obex");
		sInbox = folder.resolve("inbox");
		sOutbox = folder.resolve("outbox");
		System.setProperty("danger.obex.inbox", sInbox.toString());
		System.setProperty("danger.obex.outbox", sOutbox.toString());
		assertTrue(TestSystem.boot());
		Files.createDirectories(sInbox);

		sDispatcher = new Dispatcher();
		// The dispatcher loop runs on its own thread until stopDispatcher aborts it.
		new Thread(sDispatcher, "ObexServiceTest").start();
	}

	@AfterClass
	public static void stopDispatcher() throws IOException
	{
		sDispatcher.abort();
		// deleteIfExists throws DirectoryNotEmptyException for a folder that still holds files, so
		// the tests must leave both folders empty.
		Files.deleteIfExists(sInbox);
		Files.deleteIfExists(sOutbox);
		Files.deleteIfExists(sInbox.getParent());
	}

	private static Handler provide(String service)
	{
		Handler handler = new Handler(sDispatcher);
		// Fails the test at once if the registration is refused.
		assertTrue(Registrar.registerProvider(service, handler, 0));
		return handler;
	}

	/** Drops a file into the inbox at once, as a finished transfer. */
	private static void drop(String name, byte[] data) throws IOException
	{
		// Written under another name in the parent folder and then moved atomically, so the inbox
		// only ever shows complete files; using the sibling folder keeps source and target on the
		// same file system.
		Path part = Files.createTempFile(sInbox.getParent(), "obex", ".part");
		Files.write(part, data);
		Files.move(part, sInbox.resolve(name), StandardCopyOption.ATOMIC_MOVE);
	}

	@Test
	public void droppedVCardReachesItsHandler() throws Exception
	{
		Handler handler = provide("obex.handler.ext.vcf");
		byte[] card = "BEGIN:VCARD\r\nVERSION:2.1\r\nFN:Ann Example\r\nEND:VCARD\r\n"
			.getBytes(StandardCharsets.US_ASCII);
		drop("ann.vcf", card);

		IPCMessage message = handler.next();
		assertEquals("ann.vcf", message.findString("obex.name"));
		assertArrayEquals(card, message.findByteArray("obex.data"));
		// The file is gone once it has been handed over.
		assertTrue(Files.notExists(sInbox.resolve("ann.vcf")));
	}

	@Test
	public void extensionIsMatchedInLowerCaseElseTheDefaultHandlerTakesIt() throws Exception
	{
		Handler photos = provide("obex.handler.ext.jpg");
		Handler fallback = provide("obex.handler.default");

		// Only the last dot-separated part, "JPG", counts; it reaches the provider registered as
		// "jpg". "qzx" has no provider, so the default handler gets it.
		drop("Beach.Photo.JPG", new byte[] { 1, 2, 3 });
		assertEquals("Beach.Photo.JPG", photos.next().findString("obex.name"));

		drop("notes.qzx", new byte[] { 4 });
		assertEquals("notes.qzx", fallback.next().findString("obex.name"));
	}

	@Test
	public void sendWritesTheDataToTheOutbox() throws IOException
	{
		Files.createDirectories(sOutbox);
		// Snapshot of the files already there, so that only the file this send creates is counted.
		HashSet<File> sent = new HashSet<File>(Arrays.asList(sOutbox.toFile().listFiles()));

		byte[] event = "BEGIN:VCALENDAR\r\nEND:VCALENDAR\r\n".getBytes(StandardCharsets.US_ASCII);
		assertTrue(ObexService.send(event, "vcs"));

		HashSet<File> now = new HashSet<File>(Arrays.asList(sOutbox.toFile().listFiles()));
		now.removeAll(sent);
		assertEquals(1, now.size());
		File file = now.iterator().next();
		assertTrue(file.getName().endsWith(".vcs"));
		assertArrayEquals(event, Files.readAllBytes(file.toPath()));
		Files.delete(file.toPath());

		// A send that the port cannot write is reported as failed.
		Files.delete(sOutbox);
		// A plain file in place of the outbox folder makes the write fail; send must then return
		// false.
		Files.write(sOutbox, new byte[0]);
		assertFalse(ObexService.send(event, "vcs"));
		Files.delete(sOutbox);
	}
}
