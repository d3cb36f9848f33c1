/*
 * Builds and lists the bytecode of the rule VM as a flat int array, where each instruction keeps
 * its op code in the top 8 bits and its operand in the low 24. addInstruction appends at pointer
 * and grows the array in blocks of 128. setInstructionAt overwrites a slot in place without moving
 * pointer, and pack trims the array to exactly pointer entries. print decodes inst over its full
 * length rather than up to pointer, so unpacked trailing slots, which hold zero, would list as
 * I_LOAD_0; calling pack first keeps the listing to real instructions.
 */
package zallarex.rules;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Category;
import org.apache.log4j.Priority;

//-----------------------------------------------------------------------------
/**
* Growable list of VM instructions; each instruction packs an 8-bit op code
* and a 24-bit operand into one int.
*/

final class 
   GFIVMInstructionSet {
//-----------------------------------------------------------------------------

  static Category 
     cat = Category.getInstance(GFIVMInstructionSet.class.getName());

  static {
    // A console appender at WARN is set up only when the root category has none, so the debug
    // output of print stays hidden under that default.
    if (!Category.getRoot().getAllAppenders().hasMoreElements()) {
       BasicConfigurator.configure();
       Category.getRoot().setPriority(Priority.WARN);
    }               
  }

  /**
   * Returns the number of instructions appended so far, not the array capacity, which can be
   * larger until pack is called.
   */
  final int length() {
    return pointer;
  }
    
  final void setInstructionAt(int location, int opCode, int opValue) {
    // opValue is ORed in without masking, so it must lie within 0..MAX_VALUE; a negative or wider
    // value would overwrite the op code bits. For BRCH (60) with operand 12 the word is 60 << 24 |
    // 12 = 0x3C00000C. location must be inside the array, and because pointer is untouched it
    // should name a slot already counted by length().
    inst[location] = opCode << 24 | opValue;
  }
    
  final void addInstruction(int opCode, int opValue) {
    // A full array is copied into one 128 slots larger, so the 129th instruction moves storage
    // from 128 to 256 entries; after pack, the next add grows again from the exact size.
    if (pointer == this.inst.length) {
      int[] temp = new int[this.inst.length + 128];
      System.arraycopy(inst, 0, temp, 0, inst.length);
      inst = temp;
    }
    // This uses the same packing as setInstructionAt. Op codes above 127 make the int negative,
    // which decoding handles by shifting with >>>.
    this.inst[pointer] = opCode << 24 | opValue;
    // pointer advances only after the write, so it always names the next free slot.
    pointer++;
  }
    
  /**
   * Trims inst to exactly pointer entries so that inst.length equals length(), which print relies
   * on to stop at the last real instruction; with no instructions the array becomes empty.
   */
  final void pack() {
    int temp[] = new int[pointer];
    System.arraycopy(inst, 0, temp, 0, temp.length);
    inst = temp;
  }
        
  /**
   * Right-aligns the address in a five-character column and adds a separating space, so 42 becomes
   * three spaces, 42 and a space. Addresses of six or more digits get no padding and push the
   * listing out of line.
   */
  private final static StringBuffer getTabs(int address) {
    StringBuffer str = new StringBuffer();
    String strAddress = String.valueOf(address);
    for(int i = strAddress.length(); i < 5; i++){
      str.append(" ");
    }
    str.append(strAddress);
    str.append(" ");
    return str;
  }

  /**
   * Logs one line per instruction at debug level: the address first, then the mnemonic in lower
   * case with its operand, such as "    3 brch_12". The loop starts at -1, so each pass first
   * emits the line built on the previous pass and then builds the next one. The first pass
   * therefore logs an empty line, and the last pass emits the final instruction before the break.
   */
  final void print() {
    StringBuffer str = new StringBuffer();
    String tempStr = "";
    
    for (int i = -1; ; i++) {
      str.append(tempStr.toLowerCase());
      cat.debug(str);
      // delete clears the same buffer in place so it can be reused for the next instruction's
      // line.
      str = str.delete(0, str.length());
      // The exit test comes after the log call so the last decoded instruction is still printed;
      // an empty inst logs only the empty first line.
      if(i == inst.length - 1) break;
      str.append(getTabs(i + 1));
      // The unsigned shift yields the op code as 0..255 even when the top bit is set; a signed
      // shift would give a negative value that matches no case.
      switch(inst[i + 1] >>> 24) {
        // Masking with MAX_VALUE keeps the low 24 bits, the operand. Op codes that take no
        // operand, such as I_NEG, print the name alone even if their operand bits are non-zero.
        case I_LOAD:    tempStr =  "I_LOAD_" + (inst[i + 1] & MAX_VALUE);
                        break;
        case D_LOAD:    tempStr =  "D_LOAD_" + (inst[i + 1] & MAX_VALUE);
                        break;
        case L_LOAD:    tempStr =  "L_LOAD_" + (inst[i + 1] & MAX_VALUE);
                        break;
        case O_LOAD:    tempStr =  "O_LOAD_" + (inst[i + 1] & MAX_VALUE);
                        break;
        case OSUB_LOAD: tempStr = "OSUB_LOAD_" + (inst[i + 1] & MAX_VALUE);
                        break;
        case I_STORE:   tempStr = "I_STORE_" + (inst[i + 1] & MAX_VALUE);
                        break;
        case D_STORE:   tempStr = "D_STORE_" + (inst[i + 1] & MAX_VALUE);
                        break;
        case L_STORE:   tempStr = "L_STORE_" + (inst[i + 1] & MAX_VALUE);
                        break;
        case O_STORE:   tempStr = "O_STORE_" + (inst[i + 1] & MAX_VALUE);
                        break;
        // Constant operands print as the raw 24-bit field, so a D_CONST or L_CONST shows the
        // operand number rather than a double or long value.
        case I_CONST:   tempStr = "I_CONST_" + (inst[i + 1] & MAX_VALUE);
                        break;
        case D_CONST:   tempStr = "D_CONST_" + (inst[i + 1] & MAX_VALUE);
                        break;
        case L_CONST:   tempStr = "L_CONST_" + (inst[i + 1] & MAX_VALUE);
                        break;
        case O_CONST:   tempStr = "O_CONST_" + (inst[i + 1] & MAX_VALUE);
                        break;
        case I_NEG:     tempStr = "I_NEG";
                        break;
        case D_NEG:     tempStr = "D_NEG";
                        break;
        case L_NEG:     tempStr = "L_NEG";
                        break;
        case OI_LOAD:   tempStr = "OI_LOAD_" + (inst[i + 1] & MAX_VALUE);
                        break;
        case OD_LOAD:   tempStr = "OD_LOAD_" + (inst[i + 1] & MAX_VALUE);
                        break;
        case OL_LOAD:   tempStr = "OL_LOAD_" + (inst[i + 1] & MAX_VALUE);
                        break;
        case I_ADD:     tempStr = "I_ADD";
                        break;
        case D_ADD:     tempStr = "D_ADD";
                        break;
        case L_ADD:     tempStr = "L_ADD";
                        break;
        case O_ADD:     tempStr = "O_ADD";
                        break;
        case I_SUB:     tempStr = "I_SUB";
                        break;
        case D_SUB:     tempStr = "D_SUB";
                        break;
        case L_SUB:     tempStr = "L_SUB";
                        break;
        case I_MULT:    tempStr = "I_MULT";
                        break;
        case D_MULT:    tempStr = "D_MULT";
                        break;
        case L_MULT:    tempStr = "L_MULT";
                        break;
        case I_DIV:     tempStr = "I_DIV";
                        break;
        case D_DIV:     tempStr = "D_DIV";
                        break;
        case L_DIV:     tempStr = "L_DIV";
                        break;
        case I_MOD:     tempStr = "I_MOD";
                        break;
        case D_MOD:     tempStr = "D_MOD";
                        break;
        case L_MOD:     tempStr = "L_MOD";
                        break;
        case I_EQ:      tempStr = "I_EQ";
                        break;
        case D_EQ:      tempStr = "D_EQ";
                        break;
        case L_EQ:      tempStr = "L_EQ";
                        break;
        case O_EQ:      tempStr = "O_EQ";
                        break;
        case I_NE:      tempStr = "I_NE";
                        break;
        case D_NE:      tempStr = "D_NE";
                        break;
        case L_NE:      tempStr = "L_NE";
                        break;
        case O_NE:      tempStr = "O_NE";
                        break;
        case I_GT:      tempStr = "I_GT";
                        break;
        case D_GT:      tempStr = "D_GT";
                        break;
        case L_GT:      tempStr = "L_GT";
                        break;
        case I_GE:      tempStr = "I_GE";
                        break;
        case D_GE:      tempStr = "D_GE";
                        break;
        case L_GE:      tempStr = "L_GE";
                        break;
        case I_LT:      tempStr = "I_LT";
                        break;
        case D_LT:      tempStr = "D_LT";
                        break;
        case L_LT:      tempStr = "L_LT";
                        break;
        case I_LE:      tempStr = "I_LE";
                        break;
        case D_LE:      tempStr = "D_LE";
                        break;
        case L_LE:      tempStr = "L_LE";
                        break;
        case I_TO_D:    tempStr = "I_TO_D";
                        break;
        case I_TO_L:    tempStr = "I_TO_L";
                        break;
        case I_TO_S:    tempStr = "I_TO_S";
                        break;
        case D_TO_I:    tempStr = "D_TO_I";
                        break;
        case D_TO_L:    tempStr = "D_TO_L";
                        break;
        case D_TO_S:    tempStr = "D_TO_S";
                        break;
        case L_TO_I:    tempStr = "L_TO_I";
                        break;
        case L_TO_D:    tempStr = "L_TO_D";
                        break;
        case L_TO_S:    tempStr = "L_TO_S";
                        break;
        // Branch operands are printed as plain numbers and are not checked against the length of
        // inst.
        case BRCH:      tempStr =  "BRCH_" + (inst[i + 1] & MAX_VALUE);
                        break;
        case COND_BRCH: tempStr = "COND_BRCH_" + (inst[i + 1] & MAX_VALUE);
                        break;
        // Invoke operands print as the raw field; this listing does not look them up in any pool.
        case SINVOKE:   tempStr = "SINVOKE_" + (inst[i + 1] & MAX_VALUE);
                        break;
        case HINVOKE:   tempStr = "HINVOKE_" + (inst[i + 1] & MAX_VALUE);
                        break;
        case AINVOKE:   tempStr = "AINVOKE_" + (inst[i + 1] & MAX_VALUE);
                        break;
        case RINVOKE:   tempStr = "RINVOKE_" + (inst[i + 1] & MAX_VALUE);
                        break;
        case RETURN:    tempStr = "RETURN";
                        break;
        case NOT:       tempStr = "NOT";
                        break;
        case OR:        tempStr = "OR";
                        break;
        case AND:       tempStr = "AND";
                        break;
        case THROW:     tempStr = "THROW";
                        break;
        case NULL_EQ:   tempStr = "NULL_EQ";
                        break;
        case NULL_NE:   tempStr = "NULL_NE";
                        break;
        case OB_LOAD:   tempStr = "OB_LOAD_" + (inst[i + 1] & MAX_VALUE);
                        break;
        case OC_LOAD:   tempStr = "OC_LOAD_" + (inst[i + 1] & MAX_VALUE);
                        break;
        case OS_LOAD:   tempStr = "OS_LOAD_" + (inst[i + 1] & MAX_VALUE);
                        break;
        case OO_LOAD:   tempStr = "OO_LOAD_" + (inst[i + 1] & MAX_VALUE);
                        break;
        case I_DISCARD: tempStr = "I_DISCARD";
                        break;
        case O_DISCARD: tempStr = "O_DISCARD";
                        break;
        case OBOL_STORE: tempStr = "OBOL_STORE_" + (inst[i + 1] & MAX_VALUE);
                        break;
        case OBYT_STORE: tempStr = "OBYT_STORE_" + (inst[i + 1] & MAX_VALUE);
                        break;
        case OCHR_STORE: tempStr = "OCHR_STORE_" + (inst[i + 1] & MAX_VALUE);
                        break;
        case OSHT_STORE: tempStr = "OSHT_STORE_" + (inst[i + 1] & MAX_VALUE);
                        break;
        case OINT_STORE: tempStr = "OINT_STORE_" + (inst[i + 1] & MAX_VALUE);
                        break;
        case OFLT_STORE: tempStr = "OFLT_STORE_" + (inst[i + 1] & MAX_VALUE);
                        break;
        case ODBL_STORE: tempStr = "ODBL_STORE_" + (inst[i + 1] & MAX_VALUE);
                        break;
        case OLNG_STORE: tempStr = "OLNG_STORE_" + (inst[i + 1] & MAX_VALUE);
                        break;
        case OSTR_STORE: tempStr = "OSTR_STORE_" + (inst[i + 1] & MAX_VALUE);
                        break;
        case OOBJ_STORE: tempStr = "OOBJ_STORE_" + (inst[i + 1] & MAX_VALUE);
                        break;
        // II_CONST and LL_CONST print their raw operand field like the other constant loads, with
        // no decoding of the value.
        case II_CONST:  tempStr = "II_CONST_" + (inst[i + 1] & MAX_VALUE);
                        break;
        case LL_CONST:  tempStr = "LL_CONST_" + (inst[i + 1] & MAX_VALUE);
                        break;

        // Op codes with no case, which covers 95 to 255 including RESERVED1 to RESERVED3, abort
        // the whole listing with an Error rather than printing a placeholder.
        default :       throw new Error("Invalid Instruciton Code : " +
                                                          (inst[i + 1] >>> 24)); 
      }
    }
  }

  /////////////////////
  // OP CODES
  /////////////////////
    
  protected final static int I_LOAD   = 0,
                             D_LOAD   = 1,
                             L_LOAD   = 2,
                             O_LOAD   = 3,
                             I_STORE  = 4,
                             D_STORE  = 5,
                             L_STORE  = 6,
                             O_STORE  = 7,
                             I_CONST  = 8,
                             D_CONST  = 9,
                             L_CONST  = 10,
                             O_CONST  = 11,
                             I_NEG    = 12,
                             D_NEG    = 13,
                             L_NEG    = 14,
                             I_ADD    = 15,
                             D_ADD    = 16,
                             L_ADD    = 17,
                             O_ADD    = 18,
                             I_SUB    = 19,
                             D_SUB    = 20,
                             L_SUB    = 21,
                             I_MULT   = 22,
                             D_MULT   = 23,
                             L_MULT   = 24,
                             I_DIV    = 25,
                             D_DIV    = 26,
                             L_DIV    = 27,
                             I_MOD    = 28,
                             D_MOD    = 29,
                             L_MOD    = 30,
                             I_EQ     = 31,
                             D_EQ     = 32,
                             L_EQ     = 33,
                             O_EQ     = 34,
                             I_NE     = 35,
                             D_NE     = 36,
                             L_NE     = 37,
                             O_NE     = 38,
                             I_GT     = 39,
                             D_GT     = 40,
                             L_GT     = 41,
                             I_GE     = 42,
                             D_GE     = 43,
                             L_GE     = 44,
                             I_LT     = 45,
                             D_LT     = 46,
                             L_LT     = 47,
                             I_LE     = 48,
                             D_LE     = 49,
                             L_LE     = 50,
                             I_TO_D   = 51,
                             I_TO_L   = 52,
                             I_TO_S   = 53,
                             D_TO_I   = 54,
                             D_TO_L   = 55,
                             D_TO_S   = 56,
                             L_TO_I   = 57,
                             L_TO_D   = 58,
                             L_TO_S   = 59,
                             BRCH     = 60,
                             COND_BRCH = 61,
                             SINVOKE  = 62,
                             HINVOKE  = 63,
                             AINVOKE  = 64,
                             RINVOKE  = 65,
                             RETURN   = 66,
                             NOT      = 67,
                             OR       = 68,
                             AND      = 69,
                             THROW    = 70,
                             NULL_EQ  = 71,
                             NULL_NE  = 72,
                             OB_LOAD  = 73,
                             OC_LOAD  = 74,
                             OI_LOAD  = 75,
                             OD_LOAD  = 76,
                             OL_LOAD  = 77,
                             OS_LOAD  = 78,
                             OO_LOAD  = 79,
                             I_DISCARD  = 80,
                             O_DISCARD  = 81,
                             OBOL_STORE = 82,
                             OBYT_STORE = 83,
                             OCHR_STORE = 84,
                             OSHT_STORE = 85,
                             OINT_STORE = 86,
                             OFLT_STORE = 87,
                             ODBL_STORE = 88,
                             OLNG_STORE = 89,
                             OSTR_STORE = 90,
                             OOBJ_STORE = 91,
                             OSUB_LOAD = 92,
                             II_CONST = 93,
                             LL_CONST = 94,
                             RESERVED1 = 253,
                             RESERVED2 = 254,
                             RESERVED3 = 255,
                             MAX_VALUE  = 0xffffff;

  /**
   * Count of appended instructions and index of the next free slot; nothing in this class lowers
   * it, so an instruction set can only grow.
   */
  private int pointer = 0;
  /**
   * Starts with room for 128 instructions, and slots past pointer hold zero until pack trims them.
   * The field is package-visible, so code in this package can read or replace the array directly.
   */
  int inst[] = new int[128];

};
