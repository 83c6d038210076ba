/*
 * Holds mutable state for translating a formula into script. It keeps a variable prefix and a
 * counter for naming generated nodes, flags for calculation, if nodes and display, and the
 * formula's key, text, description and syntax kind. getNodeName is the one method with logic. It
 * builds a name, advances the counter and records the result as currentName, so repeated calls
 * with the same type give distinct names. The counter is never reset in this class, so names keep
 * rising for the life of the instance.
 */
package com.cyvonia.np.syntax.interpret;

/**
 * <p>
 * function  ：   脚本翻译信息类
 * </p>
 * 
 */
public class ScriptInfo {
    // 单元格变量命名前缀
    private String varName;
    // 当前下标
    private int paramCount = 0;
    // 当前命名(上次调用getNodeName的返回值)
    private String currentName;
    // 是否计算表达式
    private boolean isCalc;
    // if节点
    private boolean ifNode;
    // 现公式key
    private String formulaKey;
    // 现公式是否可以自动计算
    private boolean autoCalc;
    // 描述
    private String decription;
    // 公式文本
    private String formulaText;
    // 此公式是否是Excel语法
    private boolean isExcelSyntax;
    // 是否显示if节点
    private boolean showAll;

    public String getVarName() {
        return varName;
    }

    public void setVarName(String varName) {
        this.varName = varName;
    }

    /**
     * Returns the name from the latest getNodeName call, unless setCurrentName replaced it
     * afterwards.
     */
    public String getCurrentName() {
        return currentName;
    }

    public void setCurrentName(String currentName) {
        this.currentName = currentName;
    }

    public boolean isCalc() {
        return isCalc;
    }

    public void setCalc(boolean isCalc) {
        this.isCalc = isCalc;
    }

    /**
     * With varName "cell", a type whose simple name is CellNode and paramCount 3, the result is
     * "cell_CellNode3" and the counter becomes 4. A null varName is formatted as "null".
     */
    public String getNodeName(@SuppressWarnings("rawtypes") Class type) {
        String nodeName = String.format("%s_%s%s", this.varName, type.getSimpleName(), this.paramCount);
        paramCount++;
        this.currentName = nodeName;
        return nodeName;
    }

    public boolean isIfNode() {
        return ifNode;
    }

    /**
     * Setting the if-node flag, whether to true or to false, also turns showAll on; call
     * setShowAll afterwards to clear it.
     */
    public void setIfNode(boolean ifNode) {
        this.ifNode = ifNode;
        showAll = true;
    }

    public String getFormulaKey() {
        return formulaKey;
    }

    public void setFormulaKey(String formulaKey) {
        this.formulaKey = formulaKey;
    }

    public String getDecription() {
        return decription;
    }

    public void setDecription(String decription) {
        this.decription = decription;
    }

    public String getFormulaText() {
        return formulaText;
    }

    public void setFormulaText(String formulaText) {
        this.formulaText = formulaText;
    }

    public boolean isExcelSyntax() {
        return isExcelSyntax;
    }

    public void setExcelSyntax(boolean isExcelSyntax) {
        this.isExcelSyntax = isExcelSyntax;
    }

    public boolean isAutoCalc() {
        return autoCalc;
    }

    public void setAutoCalc(boolean autoCalc) {
        this.autoCalc = autoCalc;
    }

    public boolean isShowAll() {
        return showAll;
    }

    public void setShowAll(boolean showAll) {
        this.showAll = showAll;
    }
}
