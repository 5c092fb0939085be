/*
 * Parses one constant-pool entry: readfrom reads the one-byte tag and hands the stream to the
 * matching subclass constructor, which reads the body that follows. Every entry keeps a reference
 * to the class being built. JavaClass calls readfrom once per slot and itself skips the extra slot
 * after long and double entries.
 */
package util.java;

import java.io.DataInputStream;
import java.io.IOException;

import util.ProgramError;

/** 
  * Base class for constants in Java constant pool.
  * Used for sub-classing.
  */
public abstract class JavaConstantPoolInfo {
	/**
	 * Tag values as defined by the class-file format; readfrom switches on them.
	 */
	public static final int CONSTANT_Class=7;
	public static final int CONSTANT_Fieldref=9;
	public static final int CONSTANT_Methodref=10;
	public static final int CONSTANT_InterfaceMethodref=11;
	public static final int CONSTANT_String=8;
	public static final int CONSTANT_Integer=3;
	public static final int CONSTANT_Float=4;
	public static final int CONSTANT_Long=5;
	public static final int CONSTANT_Double=6;
	public static final int CONSTANT_NameAndType=12;
	public static final int CONSTANT_Utf8=1;
	public static final int CONSTANT_MethodHandle=15;
	public static final int CONSTANT_MethodType=16;
	public static final int CONSTANT_Dynamic=17;
	public static final int CONSTANT_InvokeDynamic=18;
	public static final int CONSTANT_Module=19;
	public static final int CONSTANT_Package=20;
	/** Class we are part of.
	 */
	public final JavaClass jclass;
	public static JavaConstantPoolInfo readfrom(JavaClass jc, DataInputStream def)
		throws IOException {
		// readByte is signed, but every handled tag is below 128, so the switch sees these tags
		// unchanged.
		int i=def.readByte();
		switch(i) {
		case CONSTANT_Utf8:
			return(new JavaConstantUtf8(jc, def));
		case CONSTANT_Integer:
			return(new JavaConstantInteger(jc, def));
		case CONSTANT_Float:
			return(new JavaConstantFloat(jc, def));
		case CONSTANT_Long:
			return(new JavaConstantLong(jc, def));
		case CONSTANT_Double:
			return(new JavaConstantDouble(jc, def));
		case CONSTANT_Class:
			return(new JavaConstantClass(jc, def));
		case CONSTANT_String:
			return(new JavaConstantString(jc, def));
		case CONSTANT_Fieldref:
			return(new JavaConstantFieldref(jc, def));
		case CONSTANT_Methodref:
			return(new JavaConstantMethodref(jc, def));
		case CONSTANT_InterfaceMethodref:
			return(new JavaConstantInterfaceMethodref(jc, def));
		case CONSTANT_NameAndType:
			return(new JavaConstantNameAndType(jc, def));
		// Entries of newer class-file formats that no lookup here uses: their bodies are
		// skipped and an empty entry keeps the slot.
		case CONSTANT_MethodType:
		case CONSTANT_Module:
		case CONSTANT_Package:
			// A single two-byte index follows these tags.
			def.skipBytes(2);
			return(new JavaConstantPoolInfo(jc) {});
		case CONSTANT_MethodHandle:
			// One reference-kind byte plus a two-byte index.
			def.skipBytes(3);
			return(new JavaConstantPoolInfo(jc) {});
		case CONSTANT_Dynamic:
		case CONSTANT_InvokeDynamic:
			// Two two-byte indexes.
			def.skipBytes(4);
			return(new JavaConstantPoolInfo(jc) {});
		// Any other tag stops parsing with a ProgramError.
		default:
			throw new ProgramError("Unknown tag "+i+" in class "+jc);
		}
	}
	/**
	 * Subclasses pass the owning JavaClass, which is still under construction, because readfrom is
	 * called from its constructor.
	 */
	public JavaConstantPoolInfo(JavaClass jclass) {
		super();
		this.jclass=jclass;
	}
}
