/*
 * Splits the characters of a Reader into whitespace-separated tokens, one per getNext call. The
 * last token is cached in token so that getCurrent can return it again. Null marks end of input,
 * and it is also what getCurrent returns before the first getNext.
 */
package org.belviza.tree;

import java.io.IOException;
import java.io.Reader;

public class Tokenizer {

	final Reader is;
	String token;
	
	public Tokenizer(Reader is) {
		this.is=is;
	}
	
	public String getCurrent() {
		//being java, we return null here rather than 
		//throwing an exception
		return token;
	}
	
	public String getNext() throws IOException {
		readNextToken();
		return token;
	}
	
	void readNextToken() throws IOException {
		int c;
		
		//skip whitespaces
		while ((c=is.read())!=-1 && Character.isWhitespace((char)c)) {};
		// Input that holds only whitespace before its end also yields null.
		if (c==-1) {
			token=null;
			return;
		}
		
		
		StringBuffer buf=new StringBuffer();
		
		buf.append((char)c);
		
		// The whitespace character that ends a token is consumed here and is not part of the next
		// token.
		while ((c=is.read())!=-1 && !Character.isWhitespace((char)c)) {
			buf.append((char)c);
		}
		
		token=buf.toString();
	}
}
