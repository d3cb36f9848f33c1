/*
 * A rule built from a text definition. It holds the parsed statements and checks that a non-void
 * rule ends in a terminating statement, adding a void return to a void rule that lacks one. At
 * compile time generateInstructions turns the statements into instructions that share a constant
 * pool, then drops them. execute pushes the caller's parameters onto a stack tied to the
 * container, runs the rule in the VM and releases the stack in every case, so setContainer must be
 * called before execute.
 */
package zallarex.rules;

import java.util.Iterator;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Category;
import org.apache.log4j.Priority;

/** 
* Soft rule. A rule defined using a rule definition
*/
final class GFISoftRule extends GFIRule
{
  static Category cat = Category.getInstance(GFISoftRule.class.getName());

  /**
  * Static block to init log4j.
  * To control logging create a log4j.properties file for setting the 
  * appropriate appenders and priority
  */
  static {
  // Log4j's basic setup is applied only when the root category has no appenders yet, so an
  // existing log4j configuration is left untouched; otherwise the level is set to WARN.
  if (!cat.getRoot().getAllAppenders().hasMoreElements())
    {
        BasicConfigurator.configure();
        cat.getRoot().setPriority(Priority.WARN);
    }
  }


	private String ruleDef;
	private StmtList stmtList;
	private GFIVMVariableList varList = new GFIVMVariableList();
  private GFIVMInstructionSet instSet;
  private GFIRuleContainer container;

  GFISoftRule(String ruleName, String returnDataType, ParamList paramList)
  throws GFIRuleException
  {
    super(ruleName, returnDataType, paramList);
  }
  
  final void setContainer(GFIRuleContainer container)
  {
    this.container = container;
  }
  
  final int getStmtCount()
  {
    return stmtList.count();
  }

  final void setStmtList(StmtList stmtList)
  throws GFIRuleException
  {
    //Only non-void rules must end with a return
    if (getReturnDataType() != GFIDataTypes.VOID)
    {
      // A non-void rule whose body is empty, or whose last statement is not terminating, is
      // rejected before the list is stored.
      Stmt lastStmt = stmtList.getLastStmt();
      if (lastStmt == null)
      {
        throw new GFIRuleException("Return required at the end of "+this);
      }
      else if (!lastStmt.isTerm())
      {
        throw new GFIRuleException("Return required at the end of "+this);
      }
    }
    else
    {
      // For a void rule a ReturnStmt(VOID) is appended when the body is empty or does not end in a
      // terminating statement; a body that already ends in one is left unchanged.
      Stmt lastStmt = stmtList.getLastStmt();
      if (lastStmt != null)
      {
        if (!lastStmt.isTerm())
        {
          stmtList.addStmt(new ReturnStmt(GFIDataTypes.VOID, null));
        }
      }
      else
      {
        stmtList.addStmt(new ReturnStmt(GFIDataTypes.VOID, null));
      }
    }

    this.stmtList = stmtList;
  }

  final void setRuleDef(String ruleDef)
  {
    this.ruleDef = ruleDef;
  }

  final String getRuleDef()
  {
    return ruleDef;
  }

  final GFIVMVariableList getVarList()
  {
    return varList;
  }

  void generateInstructions(GFIVMConstPool vmConstPool)
  throws GFIRuleException
  {
    //Create space to contain the set of instruction to be created
    instSet = new GFIVMInstructionSet();

    //store the parameters from the operand stack into their variable
    //slots, last parameter first
    ParamList paramList = getParamList();
    // Parameters are stored last-first because execute pushes them in order 0..n-1, so the last
    // one is on top. For params (a, b), execute pushes a then b, and the first store here takes b.
    for(int i = paramList.getParamCount()-1; i >= 0; i--)
    {
      Variable var = varList.getVariable(paramList.getParamAt(i).getName());
      // The store opcode must match the push in execute: boolean, byte, char and short use int
      // slots, float shares the double slot, and string and entity values use object slots.
      switch(var.getType())
      {
        case GFIDataTypes.BOOLEAN:
        case GFIDataTypes.BYTE:
        case GFIDataTypes.CHAR:
        case GFIDataTypes.SHORT:
        case GFIDataTypes.INT:
          instSet.addInstruction(GFIVMInstructionSet.I_STORE, var.getLocation());
          break;

        case GFIDataTypes.FLOAT:
        case GFIDataTypes.DOUBLE:
          instSet.addInstruction(GFIVMInstructionSet.D_STORE, var.getLocation());
          break;

        case GFIDataTypes.LONG:
          instSet.addInstruction(GFIVMInstructionSet.L_STORE, var.getLocation());
          break;

        case GFIDataTypes.STRING:
        case GFIDataTypes.ENTITY:
          instSet.addInstruction(GFIVMInstructionSet.O_STORE, var.getLocation());
          break;

        default:
          throw new Error("GFISoftRule");
      } 
    }


    for(Iterator iter = stmtList.iterator(); iter.hasNext();)
    {
      Stmt stmt = (Stmt)iter.next();
      stmt.generateInstructions(instSet, vmConstPool, varList);
    }

    instSet.pack();

    //We no longer need this one set here as we clear it
    //to remove the AST refs to generate the instructions and free up
    //space
    stmtList = null;
  }

  /**
  * Execute the compiled byte code instructions
  * @param paramHolder
  * @return the return value for the executed rule
  * @throws GFIRuleException
  */
  public final Object execute(ParamListHolder paramHolder)
  throws GFIRuleException
  {	
    // Each call runs on varList.createNew() rather than on varList itself.
    GFIVMVariableList variableList = varList.createNew();
    GFIVMOperandStack stack = GFIVMOperandStack.createOperandStack(container.getName());

    for(int i = 0; i < paramHolder.getParamCount(); i++)
    {
      Param param = paramHolder.getParamAt(i);
      switch(param.getDataType())
      {
        // Booleans go on the int stack as 1 for true and 0 for false, matching the I_STORE used
        // for them in generateInstructions.
        case GFIDataTypes.BOOLEAN:
          Boolean b = (Boolean)paramHolder.getParamValueAt(i);
          if (b.booleanValue())
          {
            stack.pushI(1);
          }
          else
          {
            stack.pushI(0);
          }
        break;

        case GFIDataTypes.BYTE:
          stack.pushI(((Byte)paramHolder.getParamValueAt(i)).intValue());
        break;

        case GFIDataTypes.CHAR:
          // The char is pushed as its numeric code, so 'A' becomes 65.
          stack.pushI(((Character)paramHolder.getParamValueAt(i)).charValue());          
        break;

        case GFIDataTypes.SHORT:
          stack.pushI(((Short)paramHolder.getParamValueAt(i)).intValue());          
        break;

        case GFIDataTypes.INT:
          stack.pushI(((Integer)paramHolder.getParamValueAt(i)).intValue());
        break;

        case GFIDataTypes.FLOAT:
          stack.pushD(((Float)paramHolder.getParamValueAt(i)).doubleValue());          
        break;

        case GFIDataTypes.DOUBLE:
          stack.pushD(((Double)paramHolder.getParamValueAt(i)).doubleValue());          
        break;

        case GFIDataTypes.LONG:
          stack.pushL(((Long)paramHolder.getParamValueAt(i)).longValue());          
        break;

        case GFIDataTypes.STRING:
        case GFIDataTypes.ENTITY:
          stack.pushO(paramHolder.getParamValueAt(i));
        break;

        default:
          throw new Error("GFISoftRule");
      }
    }

    try 
    { return GFIVM.execute(this, variableList, stack);}
    catch (Exception e)
    {
      // Any failure inside the VM is printed and rethrown as a GFIRuleException that carries only
      // the original message.
      e.printStackTrace(System.out);
      throw new GFIRuleException(e.getMessage());
    }
    finally
    { 
      // The stack is handed back under the same container name it was taken with, on both normal
      // return and exception.
      GFIVMOperandStack.deleteOperandStack(container.getName(), stack);
    }
  }

  final void printInfo()
  {
    cat.debug("################################################");
    cat.debug("GFI Byte Code For "+this);
    cat.debug("################################################");

    varList.printInfo();
    instSet.print();

    cat.debug("################################################");
  }

  final GFIVMInstructionSet getInstructionSet()
  {
    return instSet;
  }
  
  final GFIRuleContainer getContainer()
  {
    return container;
  }
}
