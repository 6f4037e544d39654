package danger.net;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Query arguments of a URL: name=value pairs after the first '?', separated by '&amp;'; names
 * match ignoring case, values are trimmed and URL-decoded; a missing argument (or one given
 * without '=') reads as "".
 */
public class URLArgumentTest
{
	@Test
	public void argumentsAreDecodedTrimmedAndNamedIgnoringCase()
	{
		URL url = new URL("http://search.example/find?Q=ring+tones%21&page= 2 ");
		assertEquals("ring tones!", url.getArgument("q"));
		assertEquals("2", url.getArgument("PAGE"));
		assertEquals("", url.getArgument("lang"));
		assertEquals("", new URL("http://search.example/find").getArgument("q"));
	}

	@Test
	public void argumentWithoutValueEndsAtTheNextAmpersand()
	{
		URL url = new URL("app:open?flag&b=1");
		assertEquals("1", url.getArgument("b"));
		assertEquals("", url.getArgument("flag"));

		url = new URL("app:open?a=1&flag");
		assertEquals("1", url.getArgument("a"));
		assertEquals("", url.getArgument("flag"));
	}
}
