package app.data;

/**
 *
 * Product class containing product data
 * 
 */
public class Product
{
	public String code;
	public String name;
	public String description;
	public String comments;
}
