/*
 * Holds one named code page, parsed from a string: four hex digits for the start, four for the
 * end, then the name.
 */
package danger.helpers;

import danger.util.StringUtils;

class CodePage
{
CodePage(String codePage)
{
	int i;
	for (i = 0; i < 4; ++i) {
		mStart <<= 4;
		mStart += StringUtils.hexCharToInt(codePage.charAt(i));
	}
	for (i = 4; i < 8; ++i) {
		mEnd <<= 4;
		mEnd += StringUtils.hexCharToInt(codePage.charAt(i));
	}
	mPageName = codePage.substring(8);
}

int mStart;
int mEnd;
String mPageName;
}
