/*
 * Bean that carries a single integer safe level through a getter and a setter.
 */
package cn.valsavel.zhihuishiyaojian.fuctions.mingchu.mode;

public class DataBean {

    private int safeLevel;

    public int getSafeLevel() {
        return safeLevel;
    }

    public void setSafeLevel(int safeLevel) {
        this.safeLevel = safeLevel;
    }
}
