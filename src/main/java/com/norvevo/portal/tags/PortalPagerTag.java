/*
 * Writes a row of page-number links that call the page's gotoPage JavaScript function, then skips
 * its own body. The total page count is totalPages when that is positive; otherwise it is worked
 * out from totalLines and pagesize. The window starts at two pages on each side of curpage and is
 * widened toward ten pages, first by moving the start back and then by moving the end forward.
 * Previous and next links are added only when the window doesn't reach the first or last page.
 */
package com.norvevo.portal.tags;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.Tag;
import javax.servlet.jsp.tagext.TagSupport;

/**
 *
 * @class: PortalPagerTag.java
 * @package com.norvevo.portal.tags
 */


public class PortalPagerTag extends TagSupport {

    /**
    * @fieldName: curpage
    * @fieldType: int
    * @Description: 当前页数
    */ 
    private int curpage;
    
    /**
    * @fieldName: pagesize
    * @fieldType: int
    * @Description: 每页显示的个数
    */ 
    private int pagesize;
    
    /**
    * @fieldName: totalLines
    * @fieldType: int
    * @Description: 总条数 
    */ 
    private int totalLines;
    
    /**
    * @fieldName: totalPages
    * @fieldType: int
    * @Description: 直接提供总页数
    */ 
    private int totalPages;
    
    @Override
    public int doStartTag() throws JspException {
        boolean b = false;
        try {
            JspWriter out = pageContext.getOut();
            StringBuffer sb = new StringBuffer("");
            int total_page = totalPages();
            //取当前页前后各2页，不足10页时向两侧补足
            int _start = curpage - 2;
            _start = (_start < 1) ? 1 : _start;//必须大于0
            int _end = curpage + 2;
            _end = (_end > total_page) ? total_page : _end;//必须不超过总页数
            int _curPageNum = _end - _start + 1;
            // Example with curpage 5 and 20 pages: start is 3, end is 7 and the count is 5. Start
            // moves back by 5 to -2 and is clamped to 1, so the count becomes 7. End then moves
            // forward by 3 to 10, giving pages 1 to 10.
            if (_curPageNum < 10 && _start > 1) {
                _start = _start - (10 - _curPageNum);
                _start = (_start < 1) ? 1 : _start;//必须大于0
                _curPageNum = _end - _start + 1;
            }
            // Near the end, with curpage 19 of 20: end is clamped to 20 and the count is 4. The
            // step above moves start back by 6 to 11, the count becomes 10, and this step is
            // skipped. With curpage 1, only this step runs, and end grows from 3 to 10.
            if (_curPageNum < 10 && _end < total_page) {
                _end = _end + (10 - _curPageNum);
                _end = (_end > total_page) ? total_page : _end;//必须不超过总页数
            }
            String strs = "";
            String strsBefore = "";
            String strsAfter = "";
            // The previous link appears only when page 1 is outside the window. Its target is
            // curpage - 1, raised to 1 when that result is 0.
            if (_start > 1) {
                int _upPage = curpage - 1;
                if (_upPage == 0) {
                    _upPage = 1;
                }
                strsBefore = "<a class='sidePage' href='javascript:void(0);' onclick=\"gotoPage(" + _upPage + ")\"><<上一页</a>";
            }
            // The next link likewise appears only when the last page is outside the window. Its
            // target is curpage + 1, capped at the total.
            if (_end < total_page) {
                int _nextPage = curpage + 1;
                if (_nextPage > total_page) {
                    _nextPage = total_page;
                }
                strsAfter = "<a class='sidePage' href='javascript:void(0);' onclick=\"gotoPage(" + _nextPage + ")\">下一页>></a>";
            }
            // With zero total pages, end ends up below start, so the loop writes no page numbers.
            for (int i = _start; i <= _end; i++) {
                if (i == curpage) {
                    strs = strs + "<a class='current' href='javascript:void(0);'>" + i + "</a>";
                } else if (i > 0) {
                    strs = strs + "<a href='javascript:void(0);' onclick=\"gotoPage(" + i + ")\">" + i + "</a>";
                }
            }
            strs = strsBefore + strs + strsAfter;
            sb.append(strs);
            out.println(sb.toString());
            out.flush();
        } catch (Exception e) {
        }

        // b is never set to true, so the tag always returns SKIP_BODY. A zero pagesize with no
        // totalPages makes totalPages() throw before anything is written, and the empty catch
        // leaves the page with no pager links.
        if (b) {
            return EVAL_BODY_INCLUDE;
        }
        return Tag.SKIP_BODY;
    }

    /**
     * @return the curpage
     */
    public int getCurpage() {
        return curpage;
    }

    /**
     * @param curpage the curpage to set
     */
    public void setCurpage(int curpage) {
        this.curpage = curpage;
    }

    /**
     * @return the pagesize
     */
    public int getPagesize() {
        return pagesize;
    }

    /**
     * @param pagesize the pagesize to set
     */
    public void setPagesize(int pagesize) {
        this.pagesize = pagesize;
    }

    /**
     * @return the totalLines
     */
    public int getTotalLines() {
        return totalLines;
    }

    /**
     * @param totalLines the totalLines to set
     */
    public void setTotalLines(int totalLines) {
        this.totalLines = totalLines;
    }


    /**
     * @return the totalPages
     */
    public int getTotalPages() {
        return totalPages;
    }

    /**
     * @param totalPages the totalPages to set
     */
    public void setTotalPages(int totalPages) {
        this.totalPages = totalPages;
    }

    /**
     * This is a ceiling division. 45 lines at 10 per page gives 4 with a remainder of 5, so 5
     * pages; exactly 40 lines gives 4 pages.
     */
    private int totalPages() {
        if (totalPages > 0) {
            return totalPages;
        } else {
            return totalLines % pagesize == 0 ? totalLines / pagesize : totalLines / pagesize + 1;
        }
    }

}
