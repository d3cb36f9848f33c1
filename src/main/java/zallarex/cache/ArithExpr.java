/*
 * Holds one condition of a query tree that compares a column against a value. The value is a
 * single Param, a ParamList or a nested SelectQuery, depending on which constructor built it.
 * Cache.eval reads the operator and the column, then fetches the value through getParam or
 * getParamList, which first bind named parameters.
 */
package zallarex.cache;

final class ArithExpr extends Leaf {

  /**
   * These operator codes are read by Cache.eval. EQ through LIKE use one Param, while BETWEEN, IN
   * and NIN use a ParamList. NG is evaluated as LE and NL as GE.
   */
  public static final int EQ = 0;
  public static final int NE = 1;
  public static final int LT = 2;
  public static final int GT = 3;
  public static final int LE = 4;
  public static final int GE = 5;
  public static final int NG = 6;
  public static final int NL = 7;
  public static final int LIKE = 8;
  public static final int BETWEEN = 9;
  public static final int IN = 10;
  public static final int NIN = 11;

  private Column column;
  private int oper;
  private Object value;

  ArithExpr(Column col, int oper, Param value) {
    super();
    this.column = col;
    this.oper = oper;
    this.value = value;
  }

  ArithExpr(Column col, int oper, ParamList value) {
    super();
    this.column = col;
    this.oper = oper;
    this.value = value;
  }

  ArithExpr(Column col, int oper, SelectQuery value) {
    super();
    this.column = col;
    this.oper = oper;
    this.value = value;
  }

  final Column getColumn() {
    return this.column;
  }

  final int getOper() {
    return this.oper;
  }

  final Param getParam() {
    // A named ParamParam takes the value of the query parameter with its name on every call, so
    // rebinding is seen later. The cast below requires an expression built with a Param.
    if(this.value instanceof ParamParam) {
      ParamParam _value = (ParamParam) this.value;
      _value.setValue(query.getParam(_value.getName()));
    }
    return (Param) this.value;
  }

  final ParamList getParamList() {
    Object []values = ((ParamList)value).values();
    for(int i=0; i<values.length; i++) {
      if(values[i] instanceof ParamParam) {
        ParamParam _value = (ParamParam) values[i];
        _value.setValue(query.getParam(_value.getName()));
      }
    }
    return (ParamList) this.value;
  }

  final SelectQuery getSelectQuery() {
    return (SelectQuery) this.value;
  }

  final Object getParamObject() {
    return value;
  }

  public final Node createCopy(SelectQuery root) {
    if(this.value instanceof Param) {
      return new ArithExpr(this.column, this.oper, (Param)((Param)this.value).clone());
    }
    else if(this.value instanceof ParamList) {
      return new ArithExpr(this.column, this.oper, (ParamList)((ParamList)this.value).clone());
    }
    else {
      // A subquery value is soft-copied against the new root rather than cloned.
      return new ArithExpr(this.column, this.oper, ((SelectQuery)this.value).createSoftCopy(root));
    }
  }
}
