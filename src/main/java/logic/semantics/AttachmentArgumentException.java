package logic.semantics;

/**
 * the attachment was ill-specified.
 *
 */
public class AttachmentArgumentException extends SemanticException {
/** 
 * the attachment was ill-specified
 *
 */
public AttachmentArgumentException(String msg) { super(msg); }
}
