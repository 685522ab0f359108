package unnamed;

public final class TypeTwoRecord extends SpecialItem {

	public TypeTwoRecord() {
		this.recordType = 2;
	}
    
}
