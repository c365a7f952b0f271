/*
 * One page of family members with paging counters. The public fields startPage, step and
 * windowSize start at 1, 1 and 3 and have no accessors.
 */
package app.hero.model;

import java.util.ArrayList;

/**
 * 
 * <p>
 * 分页显示家族成员
 * </p>
 * 
 */
public class FamilyMemberPage
{
    @SuppressWarnings("unused")
    private int totalCount = 0;
    @SuppressWarnings("unused")
    private int pageIndex = 0;
    @SuppressWarnings("unused")
    private int pageSize = 0; // 每页显示的行数
    @SuppressWarnings("unused")
    private int pageCount = 0; // 页面总数
    
    /**
     * Null until setMembers is called; stored by reference.
     */
    private ArrayList<FamilyMember> members = null;
    
    /**
     * Public and written directly; nothing in this class relates them to pageIndex or pageCount.
     */
    public int startPage = 1;
    public int step = 1;
    public int windowSize = 3;
    
    public FamilyMemberPage()
    {
    
    }
    
    public int getPageSize()
    {
        return pageSize;
    }
    
    public int getPageCount()
    {
        return pageCount;
    }
    
    public ArrayList<FamilyMember> getMembers()
    {
        return members;
    }

    public void setTotalCount(int totalCount)
    {
        this.totalCount = totalCount;
    }

    public void setPageIndex(int pageIndex)
    {
        this.pageIndex = pageIndex;
    }

    public void setPageSize(int pageSize)
    {
        this.pageSize = pageSize;
    }

    public void setPageCount(int pageCount)
    {
        this.pageCount = pageCount;
    }

    public void setMembers(ArrayList<FamilyMember> members)
    {
        this.members = members;
    }
}
