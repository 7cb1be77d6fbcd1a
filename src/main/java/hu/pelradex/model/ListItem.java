/*
 * Holds an id, a title, a subtitle and an ItemType. The three-argument constructor sets the
 * subtitle to an empty string, and only the type can change after construction.
 */
package hu.pelradex.model;

public class ListItem
{
	private int id;
	private String title;
	private String subtitle;
	private ItemType type;
	
	public ListItem(int id, String title, String subtitle, ItemType type)
	{
		this.id = id;
		this.title = title;
		this.subtitle = subtitle;
		this.type = type;
	}

	public ListItem(int id, String title, ItemType type)
	{
		this.id = id;
		this.title = title;
		this.subtitle = "";
		this.type = type;
	}
	
    public int getId() { return id; }
    public String getTitle() { return title; }
    public String getSubtitle() { return subtitle; }
    public ItemType getType() { return type; }
    
    public void setType(ItemType type) { this.type = type; }
}
