// Stand-in for the host platform: a column of a list (from the bill form's columns= line).
package kd.bos.list;

public class ListColumn implements IListColumn {

    private final String listFieldKey;
    private boolean fixed;
    private boolean hyperlink;

    public ListColumn(String listFieldKey, boolean hyperlink) {
        this.listFieldKey = listFieldKey;
        this.hyperlink = hyperlink;
    }

    @Override
    public String getListFieldKey() {
        return listFieldKey;
    }

    @Override
    public boolean isFixed() {
        return fixed;
    }

    @Override
    public void setFixed(boolean fixed) {
        this.fixed = fixed;
    }

    @Override
    public boolean isHyperlink() {
        return hyperlink;
    }

    @Override
    public void setHyperlink(boolean hyperlink) {
        this.hyperlink = hyperlink;
    }
}
