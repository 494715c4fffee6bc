/*
 * Reads a brace-nested text profile through Tokenizer into a CCCPNode tree, then wraps it in a
 * CCCPTree2 with the counted depth and node count. Each entry is a dotted method name, "=", and a
 * number, optionally followed by a "{...}" block of callees. parseMethods recurses once per block.
 * The root is created once per parser and never reset, so repeated parse calls add into the same
 * tree, while depth and nodeCount restart at 1.
 */
package org.valvobex.udi.cccp.profiler;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

import org.valvobex.udi.cccp.runtime.MIDFactoryImpl;
import org.valvobex.udi.cccp.runtime.MIDImpl;
import org.belviza.tree.ITree;
import org.belviza.tree.Tokenizer;

public class CCCPParser {

	final CCCPNode root = new CCCPNode(MIDFactoryImpl.getMID_0("", ""),null);
	
	private long depth;
	private long nodeCount;
	
	/**
	 * Any failure, including malformed input, prints the stack trace and ends the JVM, so this
	 * method returns only after a complete parse.
	 */
	public ITree parse(Reader r) {
		try {
			Tokenizer tok=new Tokenizer(r);
			if(!tok.getNext().equals("{")) {
				throw new RuntimeException();
			}
			this.depth = 1;
			this.nodeCount = 1;
			// now call method to parse methods
			parseMethods(tok,root,0);
			// parseMethods leaves the closing "}" of the top level as the current token.
			if(!tok.getCurrent().equals("}")) {
				throw new RuntimeException();
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.exit(1);
		}
		ITree itree = new CCCPTree2(root);
		itree.setDepth(this.depth);
		itree.setNodeCount(this.nodeCount);
		return itree;
	}
	/**
	 * Returns null if reading the file fails; try-with-resources closes the reader on both paths.
	 */
	public ITree parseFile(String filename) {
		try (Reader r=new FileReader(filename)) {
			return parse(r);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
	public void parseInputStream(InputStream is) {
		Reader r=new BufferedReader(new InputStreamReader(is));
		// The built tree is discarded here.
		parse(r);
	}
	
	/**
	 * On entry the next token begins this level; on return the current token is the "}" that
	 * closed it.
	 */
	public void parseMethods(Tokenizer tok, CCCPNode node, int level) throws IOException {
		String mid=tok.getNext(); // Methodsignature
		while(!mid.equals("}")) {
			if(!tok.getNext().equals("=")) {
				throw new RuntimeException("unexpected token "+tok.getCurrent());		
			}
			// A non-numeric value throws NumberFormatException, which parse turns into an exit.
			long value=Long.parseLong(tok.getNext());
			nodeCount++;
			// Splits at the last dot: "a.b.C.run" gives class "a.b.C" and method "run", and a name
			// with no dot makes substring(0, -1) throw.
			CCCPNode n = node.getOrCreateCallee(
					MIDFactoryImpl.getMID_0(
							mid.substring(0,mid.lastIndexOf('.')),
							mid.substring(mid.lastIndexOf('.')+1)));
			// Assigned, not added, so a repeated callee under one caller keeps only its last
			// value.
			n.consumption = value;
			
			if(tok.getNext().equals("{")) { // callees exist
				// Counts every opened block, not the deepest nesting: two sibling blocks under the
				// root give depth 3.
				depth++;
				// method calls children
				parseMethods(tok,n,level+1);
				if(!tok.getCurrent().equals("}")) {
					throw new RuntimeException();
				}
				// After this the current token is the next sibling's name or the enclosing "}".
				tok.getNext(); // pop "}"
			} 
			mid=tok.getCurrent();  // next methodSignature or "}"
			
			// When input ends early, the token is null, the enclosing method is reported, and the
			// next mid.equals call throws.
			if(mid==null) {
				System.err.println(
						"null mid after (level "+level+") "+((MIDImpl) node.mid).getClassName()+"."+((MIDImpl) node.mid).getMethodSignature());
			}
		}
	}
	public static void main(String[] args) {
		String filename=
				"/Users/user/projects/ringchart/resources/compress.1.prof";
		if(filename!=null) {
			CCCPParser cccpp = new CCCPParser();
		}
		else {
			System.err.println("Give a filename as argument.");
		}
	}
}
