/*
 * Paging state from a list response. A second set of accessors reads the same fields as a request
 * result. Because both views share one set of fields, writing through either changes the other:
 * setStatus(0) makes getCurrentPage return 0, and setTotalCount(5) makes getValue return 5.
 */
package app.hero.model;

public class PagingInfo
{
    /**
     * Starts at 1, so a new object reports code 1 through both getCode and getResultCode.
     */
    @SuppressWarnings("unused")
    private int currentPage = 1;
    @SuppressWarnings("unused")
    private int pageSize = 1;
    @SuppressWarnings("unused")
    private int offset = 0;
    @SuppressWarnings("unused")
    private int loadedCount = 0;
    @SuppressWarnings("unused")
    private int totalCount = 0;
    @SuppressWarnings("unused")
    private int limit = 0;
    @SuppressWarnings("unused")
    private String nextUrl = null;
    @SuppressWarnings("unused")
    private String prevUrl = null;
    
    public int getTotalCount()
    {
        return totalCount;
    }
    
    public String getNextUrl()
    {
        return nextUrl;
    }
    
    public String getPrevUrl()
    {
        return prevUrl;
    }
    
    public int getLimit()
    {
        return limit;
    }
    
    public int getCurrentPage()
    {
        return currentPage;
    }
    
    public int getLoadedCount()
    {
        return loadedCount;
    }

    public void setOffset(int offset)
    {
        this.offset = offset;
    }

    public void setTotalCount(int totalCount)
    {
        this.totalCount = totalCount;
    }

    public void setNextUrl(String nextUrl)
    {
        this.nextUrl = nextUrl;
    }

    public void setPrevUrl(String prevUrl)
    {
        this.prevUrl = prevUrl;
    }

    public void setLimit(int limit)
    {
        this.limit = limit;
    }
    
    public void setCurrentPage(int currentPage)
    {
        this.currentPage = currentPage;
    }
    
    public void setLoadedCount(int loadedCount)
    {
        this.loadedCount = loadedCount;
    }

    // A family request's reply uses the same fields: currentPage holds its code, nextUrl its
    // message (or on success its data), totalCount its value and offset its extra.
    public int getCode()
    {
        // getCode and getResultCode read the same field, so they can never differ.
        return currentPage;
    }

    public int getResultCode()
    {
        return currentPage;
    }

    public String getMessage()
    {
        return nextUrl;
    }

    /**
     * Reads the same field as getMessage, so a reply holds either a message or data, not both.
     */
    public String getData()
    {
        return nextUrl;
    }

    public int getValue()
    {
        return totalCount;
    }

    public int getExtra()
    {
        return offset;
    }

    // Setters of the reply view above, for the room requests that build one.
    public void setStatus(int status)
    {
        // Overwrites currentPage, so any paging state the object held is lost.
        this.currentPage = status;
    }

    public void setMessage(String message)
    {
        this.nextUrl = message;
    }

    public void setValue(int value)
    {
        // Overwrites totalCount, which getTotalCount then returns as well.
        this.totalCount = value;
    }
}
