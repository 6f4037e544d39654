/*
 * A TextField whose constructors all install a numeric input filter, passing the string and both
 * flags through to TextField.
 */
package danger.ui;

import danger.util.TextInputFilter;

public class NumberField extends TextField {

		public NumberField() {
				this(null);
		}

		public NumberField(boolean mTitle,
											 boolean text) {
				this(null,mTitle,text);
		}

		public NumberField(String textString) {
				this(textString,false,false);
		}
		
		public NumberField(
				String textString, boolean mTitle, boolean text
				) {
				super(textString,mTitle,text);
				setInputFilter(TextInputFilter.newNumericFilter());
		}

};
