module TrafficLight(clk, input_ligth_status, output_ligth_status);
reg [3:0] state = 4'b0001;
always @(posedge clk)
begin
  case (state)
    4'b0001:
      if (input_ligth_status == 1444)
      begin
        state = 4'b0010;
        output_ligth_status = 2444;
      end
      else if ( input_ligth_status == 2444)
      begin
        state = 4'b0001;
        output_ligth_status = 4144;
      end
      else
      begin
        state = 4'b0001;
        output_ligth_status = 4444;
      end
    4'b0010:
      if (input_ligth_status == 2444)
      begin
        state = 4'b0001;
        output_ligth_status = 1444;
      end
      else
      begin
        state = 4'b0010;
        output_ligth_status = 4444;
      end
  endcase
end
endmodule
