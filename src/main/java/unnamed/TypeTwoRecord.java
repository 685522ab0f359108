/*
 * Special item whose category is set to 2 on construction.
 */
package unnamed;

public final class TypeTwoRecord extends SpecialItem {

	public TypeTwoRecord() {
		this.category = 2;
	}
    
}
