grammar ANTLR;

options {
  language = Java;
  superClass = BaseParser;
}

@header {
package com.cyvonia.np.financialformula.parse;
}

@lexer::header {
package com.cyvonia.np.financialformula.parse;

import com.cyvonia.np.financialformula.ErrorInfo;
}

@members {
  // A recognition error leaves evaluate(), so BaseParser.getTree turns it into a ParseException.
  @Override
  protected Object recoverFromMismatchedToken(IntStream input, int ttype, BitSet follow) throws RecognitionException {
    throw new MismatchedTokenException(ttype, input);
  }
}

@rulecatch {
  catch (RecognitionException re) {
    throw re;
  }
}

@lexer::members {
  private List<ErrorInfo> errors = new ArrayList<ErrorInfo>();

  public List<ErrorInfo> errorParserTokenSet() {
    return errors;
  }

  // Records each character outside the language; the lexer drops it and goes on.
  @Override
  public void reportError(RecognitionException e) {
    String text = e.c == CharStream.EOF ? "<EOF>" : String.valueOf((char) e.c);
    errors.add(new ErrorInfo(new com.cyvonia.np.financialformula.Token(e.line, e.charPositionInLine, text),
        getErrorMessage(e, getTokenNames())));
  }
}

evaluate returns [Object value]
  : expression EOF
  ;

expression
  : operand (o=OPERATOR { pushOperatorNode($o.text, $o.line, $o.pos); } operand)*
  ;

operand
  : s=SUBJECT
    ( ':' e=SUBJECT { pushSubjectRegionNode($s.text + ":" + $e.text, $s.line, $s.pos); }
    | { pushSubjectNode($s.text, $s.line, $s.pos); }
    )
  | n=NUMBER { pushDataNode($n.text, $n.line, $n.pos); }
  | '(' { pushLeftBracket(); } expression ')' { pushRightBracket(); }
  ;

SUBJECT  : ('a'..'z' | 'A'..'Z' | '_') ('a'..'z' | 'A'..'Z' | '_' | '0'..'9')* ;
NUMBER   : ('0'..'9')+ ('.' ('0'..'9')+)? ;
OPERATOR : '+' | '-' | '*' ;
WS       : (' ' | '\t' | '\r' | '\n')+ { $channel = HIDDEN; } ;
