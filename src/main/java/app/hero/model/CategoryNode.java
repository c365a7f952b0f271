/*
 * Data node of a category tree. Each node carries a name, image URL, price and description, and
 * may hold child nodes of the same type, so nodes can nest to any depth.
 */
package app.hero.model;

import java.util.ArrayList;

public class CategoryNode
{
    
    @SuppressWarnings("unused")
    private String code = null;
    @SuppressWarnings("unused")
    private String subtitle = null;
    @SuppressWarnings("unused")
    private int sortIndex = 0;
    @SuppressWarnings("unused")
    private int total = 0;
    @SuppressWarnings("unused")
    private boolean selected = false;
    @SuppressWarnings("unused")
    private String label = null;
    /**
     * Starts at 0 and changes only through setLevel; nothing in this class ties it to the node's
     * depth in the tree.
     */
    @SuppressWarnings("unused")
    private int level = 0;
    
    private String name = null;
    private String imageUrl = null;
    /**
     * A boxed Double: it starts at 0.0, but setPrice accepts null, and unboxing a null price
     * throws.
     */
    private Double price = 0.0;
    private String description = null;
    /**
     * Null until setChildren is called. The list is stored by reference, so later changes to it
     * also appear through getChildren.
     */
    private ArrayList<CategoryNode> children = null;
    
    @SuppressWarnings("unused")
    private ArrayList<String> tags = null;
    
    @SuppressWarnings("unused")
    private ArrayList<ArrayList<String>> tagGroups = null;
    
    public CategoryNode()
    {
    
    }
    
    public ArrayList<CategoryNode> getChildren()
    {
        return children;
    }
    
    public String getName()
    {
        return name;
    }
    
    public Double getPrice()
    {
        return price;
    }
    
    public String getImageUrl()
    {
        return imageUrl;
    }
    
    public int getLevel()
    {
        return level;
    }
    
    public String getDescription()
    {
        return description;
    }

    public void setChildren(ArrayList<CategoryNode> list)
    {
        this.children = list;
    }

    public void setName(String name)
    {
        this.name = name;
    }


    public void setPrice(Double price)
    {
        this.price = price;
    }

    public void setImageUrl(String imageUrl)
    {
        this.imageUrl = imageUrl;
    }

    public void setLevel(int level)
    {
        this.level = level;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }
}
